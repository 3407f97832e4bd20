package com.telrono.intafeen.backend;

public class Photos {

	static void register(final BackendServer server) {
	}
}
