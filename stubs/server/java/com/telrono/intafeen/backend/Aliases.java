package com.telrono.intafeen.backend;

public class Aliases {

	static void register(final BackendServer server) {
	}
}
