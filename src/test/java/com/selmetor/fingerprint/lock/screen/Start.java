/*
 * Launches the main activity, waits until a banner ad request has been logged, then prints one
 * line for each part of the main screen: title, background, thumbnail strip, sound button, lock
 * switch, open dialog, ads and the first started service. Drawables are reported by the resource
 * entry they were created from, through the name helper.
 */
package com.selmetor.fingerprint.lock.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way a phone's launcher does, under Robolectric, and prints what the main
 * screen shows. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Activity main = AppHost.launch();
        // AdView.loadAd is what writes the "Ads" entry, so this waits until the banner has been
        // requested and the request count printed below is not read too early.
        AppHost.idleUntil(() -> !ShadowLog.getLogsForTag("Ads").isEmpty());
        Resources res = main.getResources();
        System.out.println("Activity: " + main.getClass().getName() + ", title " + main.getTitle());
        System.out.println("Background: " + name(res, ((ImageView) main.findViewById(R.id.mainLayoutImageView)).getDrawable()));
        ViewGroup strip = main.findViewById(R.id.backImagesLayout);
        StringBuilder tiles = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tile = strip.getChildAt(i);
            // Any child that is not an ImageView prints as "custom" instead of a resource name.
            tiles.append(tile instanceof ImageView ? name(res, ((ImageView) tile).getDrawable()) : "custom").append(' ');
        }
        System.out.println("Thumbnails (" + strip.getChildCount() + "): " + tiles);
        System.out.println("Sound: " + name(res, main.findViewById(R.id.audioButton).getBackground()));
        System.out.println("Lock screen switch: " + (((Switch) main.findViewById(R.id.enableCheckBox)).isChecked() ? "on" : "off"));
        System.out.println("Overlay dialog open: " + (ShadowDialog.getLatestDialog() != null));
        System.out.println("Own ad: " + name(res, ((ImageView) main.findViewById(R.id.myOwnAd)).getDrawable())
                + "; banner: " + ShadowLog.getLogsForTag("Ads").size() + " request(s)");
        // Reports the first service started by the activity, by its short class name.
        System.out.println("Watcher started: " + shadowOf(main).getNextStartedService().getComponent().getShortClassName());
    }

    private static String name(Resources res, Drawable drawable) {
        // A null drawable, or one not created from a resource, gets id 0. Example: a drawable
        // built in code gives 0, so the next line prints its toString, while a null drawable
        // prints "none".
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return id > 0 ? res.getResourceEntryName(id) : drawable == null ? "none" : drawable.toString();
    }
}
