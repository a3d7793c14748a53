/*
 * Exercises the main screen, the preview screen and the custom-picture flow from the launcher
 * entry, checking saved preferences against what the views show. Thumbnails in the strip are found
 * by small integer view ids, and id backImagesId.length is the custom-picture tile. Tapping a
 * thumbnail only changes what is shown, while "Set" saves the choice and opens PreviewActivity.
 * Drawables are identified by the resource id Robolectric records when they are created, and
 * custom pictures by their bitmap width. The helpers customPicture, writePicture, image, resId,
 * TIME and DATE are shared with LockServiceTest.
 */
package com.selmetor.fingerprint.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** H:mm, and the date as "EEE, MMMM dd, yyyy" in the test's English locale. */
    static final String TIME = "(1?[0-9]|2[0-3]):[0-5][0-9]";
    /**
     * matches() tests the whole string, so extra text around the date fails.
     */
    static final String DATE = "[A-Z][a-z]{2}, [A-Z][a-z]+ [0-3][0-9], [0-9]{4}";

    private Context app;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The overlay permission is granted by default; tests that need it missing turn it off
        // themselves.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void launcherOpensMainScreenWithStripAndStartsWatcher() throws Exception {
        Activity main = AppHost.launch();

        assertTrue(main instanceof MainActivity);
        LinearLayout strip = main.findViewById(R.id.backImagesLayout);
        // The strip holds eleven children, and the first is a RelativeLayout rather than an image.
        assertEquals(11, strip.getChildCount());
        assertTrue(strip.getChildAt(0) instanceof RelativeLayout);
        // With nothing saved, the large image shows img_2 and tile 1 shows its selected variant.
        assertEquals(R.drawable.img_2, resId(image(main, R.id.mainLayoutImageView)));
        assertEquals(R.drawable.img_2_selected, resId(image(main, 1)));
        assertEquals(R.drawable.img_3, resId(image(main, 2)));
        // Launching the main screen also starts the screen watcher service.
        assertEquals(LockBroadcast.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tappingThumbnailsShowsThemAndMovesTheMarkWithoutSaving() throws Exception {
        // A saved custom picture gives the custom tile something to show.
        customPicture();
        Activity main = AppHost.launch();

        main.findViewById(3).performClick();
        assertEquals(R.drawable.img_4, resId(image(main, R.id.mainLayoutImageView)));
        // The tapped tile gets the border background, and tile 1 goes back to its plain img_2
        // background.
        assertEquals(R.drawable.img_border, resId(main.findViewById(3).getBackground()));
        assertEquals(R.drawable.img_2, resId(main.findViewById(1).getBackground()));

        main.findViewById(MainActivity.backImagesId.length).performClick();
        assertEquals(7, ((BitmapDrawable) image(main, R.id.mainLayoutImageView)).getBitmap().getWidth());
        assertEquals(R.drawable.img_border, resId(main.findViewById(10).getBackground()));
        // Moving to the custom tile gives tile 3 back its own picture as background, and nothing
        // is written to preferences.
        assertEquals(R.drawable.img_4, resId(main.findViewById(3).getBackground()));
        assertFalse(preferences.contains(MainActivity.EXTRA_BACKGROUND_IMAGE_ID));
    }

    @Test
    public void setSavesChoiceOpensPreviewAndRedrawsMarks() throws Exception {
        customPicture();
        Activity main = AppHost.launch();

        // "Set" on tile 4 saves index 4 and swaps that tile to its selected picture, while tile 1
        // returns to plain.
        main.findViewById(4).performClick();
        setAndPreview(main);
        assertEquals(4, preferences.getInt(MainActivity.EXTRA_BACKGROUND_IMAGE_ID, -1));
        assertEquals(R.drawable.img_5_selected, resId(image(main, 4)));
        assertEquals(R.drawable.img_2, resId(image(main, 1)));
        // The custom tile's selected marker has no background while a built-in picture is set.
        assertNull(main.findViewById(MainActivity.CUSTOM_IMAGE_SELECTED_ID).getBackground());

        // Saving the custom tile (index 10) turns tile 4 back to plain and gives the marker its
        // selected background.
        main.findViewById(10).performClick();
        setAndPreview(main);
        assertEquals(10, preferences.getInt(MainActivity.EXTRA_BACKGROUND_IMAGE_ID, -1));
        assertEquals(R.drawable.img_5, resId(image(main, 4)));
        assertEquals(R.drawable.cutom_image_selected,
                resId(main.findViewById(MainActivity.CUSTOM_IMAGE_SELECTED_ID).getBackground()));
    }

    @Test
    public void previewShowsSavedPictureOperatorTimeDateAndToastAndBackCloses() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier 1");
        Activity main = AppHost.launch();
        main.findViewById(3).performClick();
        Activity preview = setAndPreview(main);

        assertEquals(R.drawable.img_4, resId(preview.findViewById(R.id.lock_screen_background_image_view).getBackground()));
        assertEquals("Carrier 1", text(preview, R.id.netNameTxt));
        assertTrue(text(preview, R.id.timeTxt).matches(TIME));
        assertTrue(text(preview, R.id.dateTxt).matches(DATE));
        // The confirmation is a centered toast with its own layout, so its text is read from that
        // layout's text view.
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertEquals(app.getString(R.string.set_successfully),
                ((TextView) toast.getView().findViewById(R.id.toast_text_view)).getText().toString());

        // The preview's Back button only finishes the preview.
        button(preview, "Back").performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void previewShowsSavedCustomPictureOrNoneWithoutOne() throws Exception {
        // The custom index is saved without any custom picture, so the preview shows no drawable.
        preferences.edit().putInt(MainActivity.EXTRA_BACKGROUND_IMAGE_ID, MainActivity.backImagesId.length).commit();
        assertNull(image(setAndPreview(AppHost.launch()), R.id.lock_screen_background_image_view));

        customPicture();
        Drawable custom = image(setAndPreview(AppHost.launch()), R.id.lock_screen_background_image_view);
        assertEquals(7, ((BitmapDrawable) custom).getBitmap().getWidth());
    }

    @Test
    public void customPictureIsPickedCroppedAndShownInItsTile() throws Exception {
        Activity main = AppHost.launch();

        // With no custom picture yet, tapping the custom tile starts a pick for content.
        main.findViewById(MainActivity.backImagesId.length).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The "Custom" button starts the same pick.
        button(main, "Custom").performClick();
        assertEquals(Crop.REQUEST_PICK, shadowOf(main).getNextStartedActivityForResult().requestCode);

        Uri picked = Uri.fromFile(writePicture(new File(app.getCacheDir(), "picked.png"), 40, 60));
        // Returning a picked 40 x 60 file must start the crop screen for it.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop aspect is the display size divided by 10 on each axis.
        assertEquals(main.getWindowManager().getDefaultDisplay().getWidth() / 10, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(main.getWindowManager().getDefaultDisplay().getHeight() / 10, crop.intent.getIntExtra("aspect_y", 0));
        // The crop writes to cache/cropped, the same file that customPicture writes.
        Uri output = Uri.fromFile(new File(app.getCacheDir(), "cropped"));
        assertEquals(output, Crop.getOutput(crop.intent));

        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        View done = cropScreen.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        // "Done" is ignored until the crop screen has loaded the picture in the background.
        AppHost.idleUntil(() -> done.performClick() && cropScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        assertTrue(new File(app.getCacheDir(), "cropped").length() > 0);

        // Feeding back the crop's own result saves the output URI and puts a bitmap into the
        // custom tile.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        assertEquals(output.toString(), preferences.getString(MainActivity.EXTRA_CUSTOM_IMAGE_URI, null));
        assertTrue(image(main, MainActivity.backImagesId.length) instanceof BitmapDrawable);

        // A failed crop shows the message of the exception passed in the "error" extra as a toast.
        shadowOf(main).receiveResult(crop.intent, Crop.RESULT_ERROR,
                new Intent().putExtra("error", new RuntimeException("cannot crop")));
        assertEquals("cannot crop", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundButtonFlipsSavedStateAndIcon() throws Exception {
        // State 0 shows the audio_off icon; each tap switches between 0 and 1 and changes the icon
        // to match.
        preferences.edit().putInt(MainActivity.EXTRA_AUDIO_STATE, 0).commit();
        Activity main = AppHost.launch();
        View audio = main.findViewById(R.id.audioButton);
        assertEquals(R.drawable.audio_off, resId(audio.getBackground()));

        audio.performClick();
        assertEquals(1, preferences.getInt(MainActivity.EXTRA_AUDIO_STATE, -1));
        assertEquals(R.drawable.audio_on, resId(audio.getBackground()));
        audio.performClick();
        assertEquals(0, preferences.getInt(MainActivity.EXTRA_AUDIO_STATE, -1));
        assertEquals(R.drawable.audio_off, resId(audio.getBackground()));
    }

    @Test
    public void lockScreenSwitchShowsAndSavesItsState() throws Exception {
        // The switch starts on; turning it off saves false, and a new launch shows it off.
        Switch onOff = AppHost.launch().findViewById(R.id.enableCheckBox);
        assertTrue(onOff.isChecked());
        onOff.performClick();
        assertFalse(preferences.getBoolean(MainActivity.EXTRA_LOCK_SCREEN_SHOW, true));

        assertFalse(((Switch) AppHost.launch().findViewById(R.id.enableCheckBox)).isChecked());
    }

    @Test
    public void missingOverlayPermissionOpensDialogAndBlinksWarning() throws Exception {
        // With the overlay permission missing, launching opens a dialog with a fixed title and
        // message.
        ShadowSettings.setCanDrawOverlays(false);
        Activity main = AppHost.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.overlay_permission), shadowOf(dialog).getTitle());
        assertEquals(main.getString(R.string.overlay_permission_message), shadowOf(dialog).getMessage());

        // Its positive button opens the overlay settings for this package, with
        // OVERLAY_REQUEST_CODE.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(Uri.parse("package:" + main.getPackageName()), settings.intent.getData());
        assertEquals(MainActivity.OVERLAY_REQUEST_CODE, settings.requestCode);

        ImageView warning = main.findViewById(R.id.overlayWarning);
        // Tapping the warning icon opens a new dialog.
        warning.performClick();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        // The warning blinks: its icon appears and then clears again over time.
        AppHost.idleUntil(() -> warning.getDrawable() != null);
        assertEquals(R.drawable.warning_icon, resId(warning.getDrawable()));
        AppHost.idleUntil(() -> warning.getDrawable() == null);
        assertNull(warning.getDrawable());
    }

    @Test
    public void warningStopsBlinkingOnceTheScreenIsDestroyed() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ImageView warning = main.get().findViewById(R.id.overlayWarning);
        // After destroy, the looper is idled twice across more than a second, and the drawable
        // must not change.
        main.destroy();
        Thread.sleep(600);
        shadowOf(main.get().getMainLooper()).idle();
        Drawable shown = warning.getDrawable();
        Thread.sleep(1100);
        shadowOf(main.get().getMainLooper()).idle();
        assertSame(shown, warning.getDrawable());
    }

    @Test
    public void grantedOverlayPermissionNeedsNoDialogOrWarning() throws Exception {
        Activity main = AppHost.launch();
        // With the permission granted there is no dialog, and the warning has no click listener.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.findViewById(R.id.overlayWarning).hasOnClickListeners());
    }

    @Test
    public void privacyButtonOpensPolicyPage() throws Exception {
        Activity main = AppHost.launch();
        button(main, "Privacy policy").performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The privacy button opens an https page with a VIEW intent.
        assertEquals("https", browser.getData().getScheme());
    }

    private static Activity setAndPreview(Activity main) {
        // Taps "Set", checks that the next started activity is PreviewActivity, and builds that
        // screen from the same intent.
        button(main, "Set").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Saves a 7 x 5 custom picture, as a finished crop does. */
    static void customPicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Writes to cache/cropped, the same output path the crop flow uses.
        File file = writePicture(new File(app.getCacheDir(), "cropped"), 7, 5);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MainActivity.EXTRA_CUSTOM_IMAGE_URI, Uri.fromFile(file).toString()).commit();
    }

    static File writePicture(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compresses a blank ARGB bitmap to PNG, so the decoded size matches width and height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static Drawable image(Activity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable();
    }

    static int resId(Drawable drawable) {
        // Returns 0 for a missing drawable, so empty views compare as 0 instead of failing.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the given string, ignoring case; the
        // first view found is taken, and get(0) throws if none is found.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
