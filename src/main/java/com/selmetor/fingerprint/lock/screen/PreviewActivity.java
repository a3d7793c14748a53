/*
 * Shows a mock lock screen with the saved background, the carrier name, and the current time and
 * date in a bundled font, then a centered custom toast confirming that the background was set. It
 * reads the same preferences MainActivity writes, using that class's public keys and image array,
 * so both must agree on the background id scheme.
 */
package com.selmetor.fingerprint.lock.screen;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PreviewActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);

        ImageView mainLayoutImageView  =(ImageView) findViewById(R.id.lock_screen_background_image_view);

        // The carrier name comes from TelephonyManager; if the service is null the text stays
        // empty.
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        TextView netName = ((TextView) findViewById(R.id.netNameTxt));
        netName.setText("");
        // The font is loaded once from the assets and shared by all three text views.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MKHELVN.TTF");
        netName.setTypeface(custom_font);
        if (tManager != null) {
            netName.setText(tManager.getNetworkOperatorName().toString());
        }

        TextView time = ((TextView) findViewById(R.id.timeTxt));
        time.setText(getTime());
        time.setTypeface(custom_font);

        TextView date = ((TextView) findViewById(R.id.dateTxt));
        date.setText(getDate());
        date.setTypeface(custom_font);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Uses the same id scheme as MainActivity: an id equal to the array length means the
        // custom URI string, where "null" means none is set, and any other id is a bundled index.
        if (preferences.getInt(MainActivity.EXTRA_BACKGROUND_IMAGE_ID, MainActivity.DEFAULT_SELECTED_IMAGE_ID)
                == MainActivity.backImagesId.length) {
            String imgUri = preferences.getString(MainActivity.EXTRA_CUSTOM_IMAGE_URI, "null");
            if (!imgUri.equals("null")) {
                mainLayoutImageView.setImageURI(Uri.parse(imgUri));
            } else {
                mainLayoutImageView.setImageResource(0);
            }
        } else {
            mainLayoutImageView.setBackgroundResource(MainActivity.backImagesId[preferences.getInt(MainActivity.EXTRA_BACKGROUND_IMAGE_ID, MainActivity.DEFAULT_SELECTED_IMAGE_ID)]);
        }

        // The toast uses an inflated custom layout and appears on every create of this screen.
        Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View toastView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast_view, null);
        ((TextView) toastView.findViewById(R.id.toast_text_view)).setText(getResources().getString(R.string.set_successfully));
        toast.setView(toastView);
        toast.show();
    }


    /**
     * Hour in 24-hour form without a leading zero, with two-digit minutes, such as 9:05 or 21:05,
     * in the default locale.
     */
    public String getTime(){
        SimpleDateFormat df = new SimpleDateFormat("H:mm");
        return df.format(new Date());
    }

    /**
     * Short weekday, full month name, two-digit day and four-digit year, formatted in the default
     * locale.
     */
    public String getDate(){
        SimpleDateFormat df = new SimpleDateFormat("EEE, MMMM dd, yyyy");
        return df.format(new Date());
    }

    /**
     * Calls the base back handling directly, which closes the preview.
     */
    public void onBackButton(View view){
        super.onBackPressed();
    }
}
