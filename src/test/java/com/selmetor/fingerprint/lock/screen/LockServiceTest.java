/*
 * Drives the screen watcher (LockBroadcast) and the lock screen (LockService) under Robolectric.
 * The watcher's receiver starts LockService on screen off and on. LockService adds one lock view
 * to the window manager, posts a foreground notification and disables the keyguard. setUp gives
 * the phone an operator name, the phone-state permission and the overlay permission, and makes the
 * shadow media player treat every source as playable. It also records each player that is created,
 * so the sound checks can inspect them. Tests read the window manager's shadow view list to see
 * whether the lock screen is up, and they send call-state changes as broadcasts, each followed by
 * a main looper idle.
 */
package com.selmetor.fingerprint.lock.screen;

import static com.selmetor.fingerprint.lock.screen.MainActivityTest.customPicture;
import static com.selmetor.fingerprint.lock.screen.MainActivityTest.resId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private Application app;
    private SharedPreferences preferences;
    private TelephonyManager telephony;
    /**
     * Filled by the create listener in setUp and scanned by playing(), in creation order.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Carrier 1");
        // The service reads the call state, which needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        // Robolectric's player plays nothing until told that a source is playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void watcherStartsLockServiceOnScreenOffAndOn() {
        // create() registers the screen receiver, and each screen action must then start exactly
        // one LockService.
        ServiceController<LockBroadcast> watcher = Robolectric.buildService(LockBroadcast.class).create();
        for (String action : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON}) {
            broadcast(action);
            assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        // Destroying the watcher unregisters its receiver, so a later screen-off starts nothing.
        watcher.destroy();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void watcherStartsNothingWhenSwitchedOffOrAlreadyRunning() {
        Robolectric.buildService(LockBroadcast.class).create();
        // With the lock screen switched off, screen events are ignored.
        preferences.edit().putBoolean(MainActivity.EXTRA_LOCK_SCREEN_SHOW, false).commit();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedService());

        preferences.edit().putBoolean(MainActivity.EXTRA_LOCK_SCREEN_SHOW, true).commit();
        // Reports LockService as already running, which must also stop the watcher from starting
        // it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void lockScreenShowsSavedPictureOperatorTimeAndDateWithNotification() throws Exception {
        // Saved index 3 must show the img_4 resource as the lock screen background.
        preferences.edit().putInt(MainActivity.EXTRA_BACKGROUND_IMAGE_ID, 3).commit();
        LockService service = Robolectric.buildService(LockService.class).create().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service keeps the system keyguard disabled while its own lock screen is shown.
        assertFalse(shadowOf(service.keyguardLock).isEnabled());

        View lock = lockWindow(service);
        assertEquals(R.drawable.img_4, resId(lock.findViewById(R.id.lock_screen_background_image_view).getBackground()));
        assertEquals("Carrier 1", ((TextView) lock.findViewById(R.id.netNameTxt)).getText().toString());
        TextView time = lock.findViewById(R.id.timeTxt);
        assertTrue(time.getText().toString().matches(MainActivityTest.TIME));
        // The clock uses a typeface other than the default.
        assertNotEquals(Typeface.DEFAULT, time.getTypeface());
        TextView date = lock.findViewById(R.id.dateTxt);
        assertTrue(date.getText().toString().matches(MainActivityTest.DATE));

        // Runs the posts already queued, so blanking the texts below is not undone by an earlier
        // update.
        shadowOf(Looper.getMainLooper()).idle();
        time.setText("");
        date.setText("");
        long start = System.currentTimeMillis();
        AppHost.idleUntil(() -> time.length() > 0);
        // The clock must be refilled by a delayed update at least 2500 ms later, not at once.
        assertTrue(System.currentTimeMillis() - start >= 2500);
        // The refreshed date must match what the service's own getDate returns.
        assertEquals(service.getDate(), date.getText().toString());
    }

    @Test
    public void lockScreenShowsCustomPictureOnlyWithOverlaysAndNoCall() throws Exception {
        customPicture();
        // Index backImagesId.length selects the custom picture, which customPicture saved 7 pixels
        // wide.
        preferences.edit().putInt(MainActivity.EXTRA_BACKGROUND_IMAGE_ID, MainActivity.backImagesId.length).commit();
        View lock = lockWindow(Robolectric.buildService(LockService.class).create().get());
        ImageView background = lock.findViewById(R.id.lock_screen_background_image_view);
        assertEquals(7, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());

        // Without the overlay permission no lock view is built, yet the service keeps running.
        ShadowSettings.setCanDrawOverlays(false);
        LockService withoutOverlays = Robolectric.buildService(LockService.class).create().get();
        assertNull(withoutOverlays.mainLayout);
        assertFalse(shadowOf(withoutOverlays).isStoppedBySelf());

        ShadowSettings.setCanDrawOverlays(true);
        // An off-hook call at start builds no lock view, and the service stops itself.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        LockService inCall = Robolectric.buildService(LockService.class).create().get();
        assertNull(inCall.mainLayout);
        assertTrue(shadowOf(inCall).isStoppedBySelf());
    }

    @Test
    public void heldFingerScansThenUnlocksWithSoundsAndVibration() throws Exception {
        LockService service = Robolectric.buildService(LockService.class).create().get();
        View scanner = lockWindow(service).findViewById(R.id.fingerprintButton);

        // A single press inside the scanner at (10, 10); the idle below runs the whole scan.
        touch(scanner, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(playing(R.raw.scanning_sound));
        assertTrue(playing(R.raw.access_granted));
        // Unlocking vibrates for 100 ms, removes the lock window and stops the service.
        assertEquals(100, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(windows(service).isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void liftedOrMovedOffFingerCancelsAndOutsideTouchStartsNothing() throws Exception {
        // Audio state 0, shown on the main screen as sound off, so neither sound may play in this
        // test.
        preferences.edit().putInt(MainActivity.EXTRA_AUDIO_STATE, 0).commit();
        LockService service = Robolectric.buildService(LockService.class).create().get();
        View lock = lockWindow(service);
        View scanner = lock.findViewById(R.id.fingerprintButton);
        View line = lock.findViewById(R.id.checkingLine);
        // One pixel past the scanner layout's width, which is to the right of its area.
        float outside = app.getResources().getDimension(R.dimen.fingerprint_layout_width) + 1;
        ShadowChoreographer.setPaused(true);

        // A press outside the scanner area must not start the scan line's animation.
        touch(scanner, MotionEvent.ACTION_DOWN, outside, 10);
        assertNull(line.getAnimation());
        // Three ways to end a scan: null lifts the finger, then the finger moves right of the
        // area, then above its top edge (y = -1).
        for (float[] off : new float[][] {null, {outside, 10}, {10, -1}}) {
            touch(scanner, MotionEvent.ACTION_DOWN, 10, 10);
            // 400 ms into the press the scan is under way, so the line's animation exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // A phone's View hands its animation the window's handler when it first draws it.
            line.getAnimation().setListenerHandler(new Handler(Looper.getMainLooper()));
            if (off == null) {
                touch(scanner, MotionEvent.ACTION_UP, 10, 10);
            } else {
                touch(scanner, MotionEvent.ACTION_MOVE, off[0], off[1]);
            }
            // A second later the lock window is still the only one and the service is still
            // running, so the scan was cancelled rather than finished.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, windows(service).size());
            assertFalse(shadowOf(service).isStoppedBySelf());
        }
        assertFalse(playing(R.raw.scanning_sound));
        assertFalse(playing(R.raw.access_granted));
    }

    @Test
    public void callRemovesLockScreenAndIdlePhoneShowsItOnce() throws Exception {
        // Ringing at start means no lock window is added.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        LockService service = Robolectric.buildService(LockService.class).create().get();
        assertTrue(windows(service).isEmpty());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Two idle broadcasts in a row must leave exactly one lock window, not add a second.
        for (int i = 0; i < 2; i++) {
            broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            assertEquals(1, windows(service).size());
        }

        // Picking up the call removes the lock window and stops the service.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertTrue(windows(service).isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void broadcast(String action) {
        // Idling afterwards lets the receivers run before the caller checks anything.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<View> windows(LockService service) {
        // The shadow window manager lists every view added and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static View lockWindow(LockService service) {
        List<View> windows = windows(service);
        // Exactly one lock window is expected, and it is returned.
        assertEquals(1, windows.size());
        return windows.get(0);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same, and no meta keys are held.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Counts a player as playing once one made for that raw resource has moved past PREPARED; a
     * player that was only prepared does not count.
     */
    private boolean playing(int rawId) {
        for (ShadowMediaPlayer player : players) {
            if (player.getSourceResId() == rawId && player.getState() != ShadowMediaPlayer.State.PREPARED) {
                return true;
            }
        }
        return false;
    }
}
