package com.selmetor.fingerprint.lock.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

/**
 * What the phone and the network give the app in the start and the tests. The own-ad server's
 * https address (in AdvTypeChanger) can't be had here: it is answered from this JVM with the
 * files under AD_SERVER, by their path; other https addresses are refused.
 */
final class AppHost {
    static final File AD_SERVER = new File("target/ad-server");

    /** Starts the activity that the manifest's launcher filter names, as a launcher does. */
    static Activity launch() throws Exception {
        answerAdServer();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
    }

    static void answerAdServer() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!"ads.example".equals(url.getHost())) {
                        throw new IOException("only the own-ad server is answered here: " + url);
                    }
                    return new File(AD_SERVER, url.getPath()).toURI().toURL().openConnection();
                }
            });
        } catch (Error alreadyInstalled) {
            // one factory a JVM: an earlier call put it in place
        }
    }

    /** Runs the main looper until the condition holds, for work that other threads hand it. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
