package com.telrono.intafeen.backend;

public class Notifications {

	static void register(final BackendServer server) {
	}
}
