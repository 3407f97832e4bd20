package com.telrono.intafeen.backend;

public class Friends {

	static void register(final BackendServer server) {
	}
}
