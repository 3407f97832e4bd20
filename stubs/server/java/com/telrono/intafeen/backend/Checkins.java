package com.telrono.intafeen.backend;

public class Checkins {

	static void register(final BackendServer server) {
	}
}
