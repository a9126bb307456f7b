package com.valtavik.kyazanga.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import backend.BackendServer;

import kernel.KernelStandIn;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app's own code against the stand-ins (a JUnit rule; the app runner uses it too): starts a
 * freshly seeded backend stand-in on a free loopback port, and points the app's https://*.example URLs
 * at it through a setting of this JVM (a URLStreamHandlerFactory), without touching the app's URLs;
 * installs a fresh kernel stand-in, which answers the kernel screens the app opens; installs the manifest's content providers.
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
        installContentProviders();
    }

    /** As Android does at start (Robolectric does not): the manifest's content providers, e.g. Picasso's. */
    private static void installContentProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
