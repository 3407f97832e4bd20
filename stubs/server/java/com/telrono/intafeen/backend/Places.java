package com.telrono.intafeen.backend;

public class Places {

	static void register(final BackendServer server) {
	}
}
