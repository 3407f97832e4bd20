package com.telrono.intafeen.backend;

public class Profiles {

	static void register(final BackendServer server) {
	}
}
