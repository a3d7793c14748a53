/*
 * Checks the app's own-ad flow under Robolectric. A loopback HTTP server serves a small PNG, and
 * the ad text file under AppHost.AD_SERVER points at it, so launching the main screen fetches the
 * ad through AppHost's https handler and then loads the picture. Each test seeds the preferences
 * before launch to choose a path: the last ad URL, its shown count, and a clicked flag kept under
 * the advertised package name. When the ad is not shown, exactly one "Ads" log entry plus an
 * empty, unclickable ad view are the signs that the banner was loaded instead. Every test gets a
 * fresh server and ad file from setUp, and tearDown removes both.
 */
package com.selmetor.fingerprint.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdvTypeChangerTest {

    /**
     * The package named in the served ad. It is also the preference key that turns true once the
     * ad is tapped, and the package that one test installs.
     */
    private static final String AD_PACKAGE = "com.example.advertised";

    private Context app;
    private SharedPreferences preferences;
    private HttpServer images;
    /**
     * Built from the server's real port in setUp, and compared with what the app stores and
     * reports.
     */
    private String imageUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 20 x 10 picture, so a drawable of width 20 later proves that this exact image was
        // fetched.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, so no fixed port has to be free on the test
        // machine.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/ad.png", exchange -> {
            // The length sent is the exact byte count, and closing the exchange ends the response
            // for the client.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        imageUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/ad.png";
        // The served line joins a title, the image URL and the package with "=", in the order the
        // listener receives them.
        serveAd("Lock|your|phone=" + imageUrl + "=" + AD_PACKAGE);
    }

    @After
    public void tearDown() throws Exception {
        images.stop(0);
        // One test deletes the file itself, so deleting it only if it exists keeps teardown from
        // failing.
        Files.deleteIfExists(adFile().toPath());
    }

    @Test
    public void newAdIsShownAndTappingItOpensItsStoreListing() throws Exception {
        // An old, different URL with count 9: a new URL makes the app take the new ad and restart
        // its count at 0.
        preferences.edit().putString("image.url", "http://old.example/ad.png").putInt("image.shown.count", 9).commit();
        Activity main = AppHost.launch();
        ImageView ad = main.findViewById(R.id.myOwnAd);
        // The picture loads off the main thread, so the main looper is drained until the drawable
        // arrives.
        AppHost.idleUntil(() -> ad.getDrawable() != null);

        assertEquals(20, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        assertEquals(imageUrl, preferences.getString("image.url", null));
        assertEquals(0, preferences.getInt("image.shown.count", -1));
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());

        ad.performClick();
        // The first tap records the package as clicked and opens the store listing through a
        // market: link.
        assertTrue(preferences.getBoolean(AD_PACKAGE, false));
        assertEquals(Uri.parse("market://details?id=" + AD_PACKAGE), shadowOf(main).getNextStartedActivity().getData());

        // With no store app the market: link can't open, and the web listing does.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Only http VIEW intents resolve, so the fallback listing must be an http URL whose id
        // parameter is the package.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        ad.performClick();
        Intent listing = shadowOf(main).getNextStartedActivity();
        assertEquals("http", listing.getData().getScheme());
        assertEquals(AD_PACKAGE, listing.getData().getQueryParameter("id"));
    }

    @Test
    public void sameAdIsShownWhileItsCountIsBelowTheLimit() throws Exception {
        // Same URL at count 5: one launch shows the ad again and raises the count to 6.
        preferences.edit().putString("image.url", imageUrl).putInt("image.shown.count", 5).commit();
        ImageView ad = AppHost.launch().findViewById(R.id.myOwnAd);
        AppHost.idleUntil(() -> ad.getDrawable() != null);
        assertEquals(6, preferences.getInt("image.shown.count", -1));

        // At the limit the ad is skipped and the count stays where it is.
        preferences.edit().putInt("image.shown.count", AdvTypeChanger.ADV_SHOWN_COUNT).commit();
        assertBannerInstead();
        assertEquals(AdvTypeChanger.ADV_SHOWN_COUNT, preferences.getInt("image.shown.count", -1));
    }

    @Test
    public void clickedOrInstalledAdOrFailedFetchLoadsTheBannerInstead() throws Exception {
        preferences.edit().putBoolean(AD_PACKAGE, true).commit();
        assertBannerInstead();

        // Clearing the preferences removes the clicked flag, so only the installed package can
        // trigger the banner.
        preferences.edit().clear().commit();
        PackageInfo installed = new PackageInfo();
        installed.packageName = AD_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(installed);
        assertBannerInstead();

        // With the ad file gone the fetch fails, which must also lead to the banner.
        Files.delete(adFile().toPath());
        assertBannerInstead();
    }

    @Test
    public void listenerSetLongAfterConstructionStillGetsTheAd() throws Exception {
        // No activity is launched here, so the https handler is installed directly.
        AppHost.answerAdServer();
        AdvTypeChanger adv = new AdvTypeChanger(app);
        // Lets the fetch finish before any listener exists; the result must still reach a listener
        // set afterwards.
        Thread.sleep(500);
        // A one-element array lets the anonymous listener hand its result back to the test.
        String[] result = new String[1];
        adv.setOnADVListener(new AdvListener() {
            public void onAdvLoaded(String title, String url, String packageName) { result[0] = url; }
            public void onAdvFailed() { result[0] = "failed"; }
        });
        AppHost.idleUntil(() -> result[0] != null);
        assertEquals(imageUrl, result[0]);
    }

    private void assertBannerInstead() throws Exception {
        ShadowLog.clear();
        ImageView ad = AppHost.launch().findViewById(R.id.myOwnAd);
        // Waits for the first "Ads" entry, then requires that it is the only one.
        AppHost.idleUntil(() -> !ShadowLog.getLogsForTag("Ads").isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        assertNull(ad.getDrawable());
        assertFalse(ad.hasOnClickListeners());
    }

    private File adFile() {
        // The path AppHost maps the ad server's URL path onto: adv/<package>.txt.
        return new File(AppHost.AD_SERVER, "adv/" + app.getPackageName() + ".txt");
    }

    private void serveAd(String text) throws Exception {
        // AD_SERVER may not exist yet on a fresh build.
        adFile().getParentFile().mkdirs();
        Files.write(adFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
