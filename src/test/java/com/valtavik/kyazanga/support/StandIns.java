package com.valtavik.kyazanga.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import kernel.KernelStandIn;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app's own code against the stand-ins (a JUnit rule; the app runner uses it too): starts a
 * freshly seeded backend stand-in on a free loopback port, and points the app's https://*.example URLs
 * at it through a setting of this JVM (a URLStreamHandlerFactory), without touching the app's URLs;
 * installs a fresh kernel stand-in, which answers the kernel screens the app opens.
 */
public class StandIns extends ExternalResource {
    private static final String PORT = "standins.backend.port";
    public BackendServer server;
    public KernelStandIn kernel;

    @Override
    protected void before() {
        server = BackendServer.start();
        System.setProperty(PORT, String.valueOf(server.port()));
        pointExampleHostsAtBackend();
        kernel = KernelStandIn.install();
        // Android creates the manifest's content providers (Picasso's) when the app starts; Robolectric on first use
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.valtavik.kyazanga.com.squareup.picasso").close();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Once per JVM (each Robolectric sandbox loads this class again, so the port is a system property). */
    private static synchronized void pointExampleHostsAtBackend() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!url.getHost().endsWith(".example")) {
                        throw new IOException("no network here: " + url);
                    }
                    return new URL("http", "127.0.0.1", Integer.getInteger(PORT), url.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM; it reads the port from the system property
        }
    }

    /** Runs the main looper (Volley and AsyncTask deliver there) until done, at most 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
