/*
 * Shares one local catalog server per JVM and sends the app's HTTP requests to it by setting the
 * proxy system properties. waitUntil polls a condition, letting background threads run and the
 * main looper advance between checks.
 */
package com.obsaria.photoframe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import catalog.CatalogServer;

/** Starts the catalog stand-in for tests and runs the app's threads until a condition holds. */
final class TestSupport {
	/**
	 * Created by the first startCatalog and then reused by every test.
	 */
	private static HttpServer catalog;

	/** Starts the stand-in with the data in stubs/ once, and routes the app's requests to it. */
	static synchronized void startCatalog() throws Exception {
		if (catalog == null) {
			// Connections are not kept, so a test may route requests to another stand-in.
			System.setProperty("http.keepAlive", "false");
			catalog = CatalogServer.start(0, CatalogServer.DEFAULT_DATA);
		}
		routeTo(catalog);
	}

	static HttpServer startCatalog(File dataFolder) throws Exception {
		return routeTo(CatalogServer.start(0, dataFolder));
	}

	static HttpServer routeTo(HttpServer server) {
		// Only plain-HTTP requests honour these properties; they make every request go to this
		// server's port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/** Lets background threads and the main looper run until done holds, for 15 seconds at most. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// Fails the test after 15 seconds.
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			// The sleep lets background threads work. idleFor then runs main-looper tasks due
			// within the next 20 ms, including results those threads posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
