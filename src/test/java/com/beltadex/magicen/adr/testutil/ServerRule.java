/*
 * A JUnit rule that gives each test its own MockServer: before starts it and points ApiClient's
 * base URL at it, and after stops it. idleUntil is the shared way to wait for asynchronous
 * answers. They arrive on the main looper, which runs only when the test drives it.
 */
package com.beltadex.magicen.adr.testutil;

import android.os.Looper;

import com.beltadex.magicen.adr.network.ApiClient;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import server.MockServer;
import server.ServerState;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in on a free loopback port, points ApiClient at it, stops it after.
 * {@code @Rule public ServerRule server = new ServerRule();}
 */
public class ServerRule extends ExternalResource {
    private final MockServer server = new MockServer();

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port, so getBaseUrl is known only after start.
        server.start(0);
        ApiClient.setBaseUrl(server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public MockServer server() {
        return server;
    }

    /** What users changed on the server (collections, new words, plans, feedback, ...). */
    public ServerState state() {
        return server.state();
    }

    /** Runs the main looper until the condition holds (answers arrive there), failing after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            // Each pass runs the queued main-looper tasks and then sleeps 5 ms, so background
            // network threads can post their answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
