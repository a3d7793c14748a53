/*
 * Runs the settings screen of a lock screen app, where the user turns the lock screen on or off,
 * toggles audio, and picks a background from a row of bundled images plus one custom tile filled
 * by picking and cropping a photo. Choices are kept in the default SharedPreferences under the
 * EXTRA_* keys, which PreviewActivity reads back. Each tile's view id is its index into
 * backImagesId, and the custom tile takes id backImagesId.length, so a stored background id runs
 * from 0 to that length. A main-thread Handler applies ad loads and warning-icon changes posted
 * from other threads. Clicking a tile only shows it, and setWallpaper saves it and opens the
 * preview.
 */
package com.selmetor.fingerprint.lock.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

public class MainActivity extends Activity {

    /**
     * Preference key for the lock screen enable switch; when unset it reads as true.
     */
    public static String EXTRA_LOCK_SCREEN_SHOW = "lock.screen.show";
    /**
     * Preference and intent extra key for the selected background: 0 to backImagesId.length-1
     * picks a bundled image, and backImagesId.length picks the custom image.
     */
    public static String EXTRA_BACKGROUND_IMAGE_ID = "background.image.id";
    /**
     * Preference key for audio, stored as int 0 (off) or 1 (on) so it can index audioImage
     * directly; a missing value reads as 1.
     */
    public static String EXTRA_AUDIO_STATE = "audio.state";
    /**
     * Sent with the overlay settings request and matched again in onActivityResult.
     */
    public static final int OVERLAY_REQUEST_CODE = 123;
    /**
     * Background index used when none is stored, which is the second bundled image.
     */
    public static int DEFAULT_SELECTED_IMAGE_ID = 1;
    /**
     * Preference key for the cropped image URI stored as a string; readers default to the text
     * "null" and treat that text as no custom image.
     */
    public static final String EXTRA_CUSTOM_IMAGE_URI = "extra.custom.image.uri";
    /**
     * View id of the overlay drawn over the custom tile to mark it selected; views are found by
     * id, so it must not equal any tile id from 0 to backImagesId.length.
     */
    public static final int CUSTOM_IMAGE_SELECTED_ID = 55;
    /**
     * Message codes that handler switches on: load the banner ad, or clear or set the overlay
     * warning icon.
     */
    public static final int HANDLER_LOAD_ADS = 119;
    public static final int HANDLER_OVERLAY_WARNING_MAKE_INVISIBLE = 220;
    public static final int HANDLER_OVERLAY_WARNING_MAKE_VISIBLE = 221;
    /**
     * Bundled backgrounds; the array index is both the tile's view id and the stored background
     * id, and the array length marks the custom tile.
     */
    public static int[] backImagesId = {
            R.drawable.img_1,
            R.drawable.img_2,
            R.drawable.img_3,
            R.drawable.img_4,
            R.drawable.img_5,
            R.drawable.img_6,
            R.drawable.img_7,
            R.drawable.img_8,
            R.drawable.img_9,
            R.drawable.img_10};
    /**
     * Selected-look variants, matched to backImagesId by index, so this array must be at least as
     * long.
     */
    public static int[] backImagesSelectedId = {
            R.drawable.img_1_selected,
            R.drawable.img_2_selected,
            R.drawable.img_3_selected,
            R.drawable.img_4_selected,
            R.drawable.img_5_selected,
            R.drawable.img_6_selected,
            R.drawable.img_7_selected,
            R.drawable.img_8_selected,
            R.drawable.img_9_selected,
            R.drawable.img_10_selected,};

    /**
     * Indexed by the stored EXTRA_AUDIO_STATE value: 0 gives audio_off, 1 gives audio_on.
     */
    public static int[] audioImage = {R.drawable.audio_off, R.drawable.audio_on};

    ImageView mainLayoutImageView;
    LinearLayout backImagesLayout;
    MyScrollView backImagesScroll;
    AdView adView;
    SharedPreferences preferences;
    /**
     * represents currently selected image
     */
    int oldSelectedId = DEFAULT_SELECTED_IMAGE_ID;
    boolean onbackpressed = false;
    /**
     * Blink phase of the warning icon; only the blinker thread reads and writes it, flipping it on
     * each 500 ms pass.
     */
    boolean isOverlayWarningVisible = false;

    /**
     * Built during construction on the main thread, so messages sent from the blinker thread or ad
     * callbacks run on the UI thread where views can be changed. Returning false hands the message
     * on to Handler.handleMessage, which does nothing by default.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HANDLER_LOAD_ADS: {
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.loadAd(adRequest);
                }
                break;
                // Resource 0 clears the icon but leaves the view in place and still clickable.
                case HANDLER_OVERLAY_WARNING_MAKE_INVISIBLE:
                    ((ImageView) findViewById(R.id.overlayWarning)).setImageResource(0);
                    break;
                case HANDLER_OVERLAY_WARNING_MAKE_VISIBLE:
                    ((ImageView) findViewById(R.id.overlayWarning)).setImageResource(R.drawable.warning_icon);
                    break;
            }
            return false;
        }
    });
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.i("tags", Locale.getDefault().getISO3Country() + "   country");
        Log.i("tags", Locale.getDefault().getISO3Language() + "   country");

        // Settings.canDrawOverlays exists only from API 23, so older devices skip the warning
        // setup entirely.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(MainActivity.this)) {
                findViewById(R.id.overlayWarning).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOverlayPermissionDialog();
                    }
                });
                // The dialog also opens at once on each create while the permission is missing.
                showOverlayPermissionDialog();
                // blinks the warning icon while the overlay permission is missing, until the
                // activity is destroyed
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass alternates: when hidden, the icon is shown only if the
                        // permission is still missing; when shown, it is hidden. Once the
                        // permission is granted the icon stays hidden, but the loop keeps polling
                        // until the activity is destroyed.
                        while(!isDestroyed()){
                            if(!isOverlayWarningVisible){
                                if(Build.VERSION.SDK_INT >= 23){
                                    if (!Settings.canDrawOverlays(MainActivity.this)) {
                                        handler.sendEmptyMessage(HANDLER_OVERLAY_WARNING_MAKE_VISIBLE);
                                        isOverlayWarningVisible = true;
                                    }
                                }
                            } else {
                                isOverlayWarningVisible = false;
                                handler.sendEmptyMessage(HANDLER_OVERLAY_WARNING_MAKE_INVISIBLE);
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }

        // The two AdvTypeChanger callbacks both move to the UI thread with runOnUiThread before
        // touching views.
        final AdvTypeChanger adv = new AdvTypeChanger(getApplicationContext());
        adv.setOnADVListener(new AdvListener() {
            @Override
            public void onAdvLoaded(final String title, final String url, final String packageName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ImageView v = (ImageView) findViewById(R.id.myOwnAd);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    adv.setAdvClicked();
                                    Uri uri = Uri.parse("market://details?id=" + packageName);
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                                    }
                                }
                            });
                            // Picasso fetches the ad image from url and fills the view; any
                            // exception in this block is dropped, so a missing view does not end
                            // the activity.
                            Picasso.with(MainActivity.this).load(url).into(v);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAdvFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdView adView = (AdView) findViewById(R.id.adView);
                        AdRequest adRequest = new AdRequest.Builder()
                                .build();
                        adView.loadAd(adRequest);
                    }
                });
            }
        });


        // The interstitial loads here and loads again each time it is closed, so that setWallpaper
        // can find one ready for the next show.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        final AdRequest in_adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(in_adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitial.loadAd(in_adRequest);
            }
        });

        // Starts LockBroadcast as a service on every create of this screen.
        startService(new Intent(getBaseContext(), LockBroadcast.class));

        // Display width in pixels, compared below with the total tile width to decide the row's
        // alignment.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        mainLayoutImageView = (ImageView) findViewById(R.id.mainLayoutImageView);
        backImagesLayout = (LinearLayout) findViewById(R.id.backImagesLayout);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Restores the last saved choice so that click handling starts from the persisted tile.
        oldSelectedId = preferences.getInt(EXTRA_BACKGROUND_IMAGE_ID, DEFAULT_SELECTED_IMAGE_ID);

        final ImageButton audioButton = (ImageButton) findViewById(R.id.audioButton);
        // The stored 0 or 1 picks the off or on icon; it defaults to 1.
        audioButton.setBackgroundResource(audioImage[preferences.getInt(EXTRA_AUDIO_STATE, 1)]);
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored state and the icon together; commit writes the change
                // synchronously.
                if (preferences.getInt(EXTRA_AUDIO_STATE, 1) == 1) {
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putInt(EXTRA_AUDIO_STATE, 0);
                    ed.commit();
                    view.setBackgroundResource(R.drawable.audio_off);
                } else {
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.putInt(EXTRA_AUDIO_STATE, 1);
                    ed.commit();
                    view.setBackgroundResource(R.drawable.audio_on);
                }
            }
        });

        Switch enableSwitch = (Switch) findViewById(R.id.enableCheckBox);
        // The listener is set before setChecked below, so restoring the saved value also writes it
        // back whenever it differs from the layout's initial state.
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor ed = preferences.edit();
                ed.putBoolean(EXTRA_LOCK_SCREEN_SHOW, b);
                ed.commit();
            }
        });

        boolean isChecked = preferences.getBoolean(EXTRA_LOCK_SCREEN_SHOW, true);
        enableSwitch.setChecked(isChecked);

        // A stored id equal to backImagesId.length means the custom image; otherwise it indexes
        // the bundled images. For example, stored 3 shows img_4, while stored 10 loads the saved
        // URI, or clears the image if none is saved.
        if (preferences.getInt(EXTRA_BACKGROUND_IMAGE_ID, DEFAULT_SELECTED_IMAGE_ID) != backImagesId.length) {
            mainLayoutImageView.setImageResource(backImagesId[preferences.getInt(EXTRA_BACKGROUND_IMAGE_ID, DEFAULT_SELECTED_IMAGE_ID)]);
        } else {
            String imgUri = preferences.getString(EXTRA_CUSTOM_IMAGE_URI, "null");
            if (!imgUri.equals("null")) {
                mainLayoutImageView.setImageURI(Uri.parse(imgUri));
            } else {
                mainLayoutImageView.setImageResource(0);
            }
        }


        int selectedBackImageId = preferences.getInt(EXTRA_BACKGROUND_IMAGE_ID, DEFAULT_SELECTED_IMAGE_ID);

        {
            // picked image
            RelativeLayout pickedImageLayout = new RelativeLayout(this);
            // The custom tile is added first, so it sits leftmost. Its ImageView takes id
            // backImagesId.length (10), and the RelativeLayout lets the selection overlay stack on
            // top of it.
            ImageView pickedImage = new ImageView(this);
            pickedImage.setId(backImagesId.length);
            pickedImage.setOnClickListener(backImageClickListener);
            pickedImage.setImageResource(R.drawable.audio_off);
            pickedImage.setScaleType(ImageView.ScaleType.FIT_XY);

            String imgUri = preferences.getString(EXTRA_CUSTOM_IMAGE_URI, "null");
            if (!imgUri.equals("null")) {
                pickedImage.setImageURI(Uri.parse(imgUri));
            } else {
                pickedImage.setImageResource(0);
            }
            pickedImageLayout.addView(pickedImage, (int) getResources().getDimension(R.dimen.back_img_width),
                    (int) getResources().getDimension(R.dimen.back_img_height));

            // Overlay of the same size that shows cutom_image_selected only when the custom image
            // is the saved choice; setWallpaper later finds it by CUSTOM_IMAGE_SELECTED_ID to
            // switch it.
            ImageView pickedImageSelectedImageView = new ImageView(this);
            pickedImageSelectedImageView.setId(CUSTOM_IMAGE_SELECTED_ID);
            if (backImagesId.length == selectedBackImageId) {
                pickedImage.setBackgroundResource(R.drawable.img_border);
                pickedImageSelectedImageView.setBackgroundResource(R.drawable.cutom_image_selected);
            }
            pickedImageLayout.addView(pickedImageSelectedImageView, (int) getResources().getDimension(R.dimen.back_img_width),
                    (int) getResources().getDimension(R.dimen.back_img_height));


            backImagesLayout.addView(pickedImageLayout, (int) getResources().getDimension(R.dimen.back_img_width),
                    (int) getResources().getDimension(R.dimen.back_img_height));

        }


        // Bundled tiles follow. Each uses its index as its view id so the click listener can map a
        // view back to its image, and the saved tile gets a border and its selected variant.
        for (int i = 0; i < backImagesId.length; i++) {
            ImageView backImage = new ImageView(this);
            backImage.setId(i);
            backImage.setOnClickListener(backImageClickListener);
            backImage.setImageResource(backImagesId[i]);
            backImage.setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == selectedBackImageId) {
                backImage.setBackgroundResource(R.drawable.img_border);
                backImage.setImageResource(backImagesSelectedId[i]);
            }
            backImagesLayout.addView(backImage, (int) getResources().getDimension(R.dimen.back_img_width),
                    (int) getResources().getDimension(R.dimen.back_img_height));
        }

        backImagesScroll = (MyScrollView) findViewById(R.id.backImagesScroll);
        float imgWidth = getResources().getDimension(R.dimen.back_img_width);
        // Counts only the bundled tiles. For example, with a width of 720 px and tiles 100 px
        // wide, 10 × 100 = 1000 > 720, so the row is made full width with left gravity.
        if (width < backImagesId.length * imgWidth) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.LEFT;
            backImagesLayout.setLayoutParams(params);
        }
    }


    /**
     * Handles clicks on every tile. The custom tile with no saved image starts the picker.
     * Otherwise it clears the old tile's highlight, shows the clicked choice in the main image,
     * records it in oldSelectedId, borders the clicked tile and reapplies the current scroll
     * offset. Nothing is saved until setWallpaper.
     */
    View.OnClickListener backImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == backImagesId.length && preferences.getString(EXTRA_CUSTOM_IMAGE_URI, "null").equals("null")) {
                changeCustomImage(null);
            } else {
                ((ImageView) backImagesLayout.findViewById(oldSelectedId)).setBackgroundResource(0);
                if (oldSelectedId != backImagesId.length) {
                    ((ImageView) backImagesLayout.findViewById(oldSelectedId)).setBackgroundResource(backImagesId[oldSelectedId]);
                } else {
                    String imgUri = preferences.getString(EXTRA_CUSTOM_IMAGE_URI, "null");
                    if (imgUri != null) {
                        ((ImageView) backImagesLayout.findViewById(oldSelectedId)).setImageURI(Uri.parse(imgUri));
                    } else {
                        ((ImageView) backImagesLayout.findViewById(oldSelectedId)).setBackgroundResource(0);
                    }
                }

                // The layout params type must match the tile's parent: bundled tiles sit in the
                // LinearLayout, and the custom image sits inside its RelativeLayout.
                if (oldSelectedId != backImagesId.length) {
                    ((ImageView) backImagesLayout.findViewById(oldSelectedId)).setLayoutParams(new LinearLayout.LayoutParams(
                            (int) getResources().getDimension(R.dimen.back_img_width),
                            (int) getResources().getDimension(R.dimen.back_img_height)
                    ));
                } else {
                    ((ImageView) backImagesLayout.findViewById(oldSelectedId)).setLayoutParams(new RelativeLayout.LayoutParams(
                            (int) getResources().getDimension(R.dimen.back_img_width),
                            (int) getResources().getDimension(R.dimen.back_img_height)
                    ));
                }


                if (view.getId() != backImagesId.length) {
                    mainLayoutImageView.setImageResource(backImagesId[view.getId()]);
                } else {
                    String imgUri = preferences.getString(EXTRA_CUSTOM_IMAGE_URI, "null");
                    if (imgUri != null) {
                        mainLayoutImageView.setImageURI(Uri.parse(imgUri));
                    }
                }

                oldSelectedId = view.getId();
                view.setBackgroundResource(R.drawable.img_border);
                backImagesScroll.setScrollXY(backImagesScroll.getScrollX());
            }
        }
    };

    /**
     * The OK button checks the permission again and opens the system overlay settings page for
     * this package only if the permission is still missing; the result returns under
     * OVERLAY_REQUEST_CODE.
     */
    public void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.overlay_permission));
        builder.setMessage(getResources().getString(R.string.overlay_permission_message));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!Settings.canDrawOverlays(MainActivity.this)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, OVERLAY_REQUEST_CODE);
                    }
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Routes three kinds of result: the overlay request takes no action, a successful pick starts
     * cropping, and every crop result goes to handleCrop, which looks at the result code itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(MainActivity.this)) {

                }
            }
        } else if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    public void openPrivacy(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/lockscreen")));
    }

    /**
     * Every crop writes to the same "cropped" file in the cache directory, replacing the last one.
     * The aspect ratio follows the screen divided by 10, so 1080×1920 gives 108:192.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).withAspect(getWindowManager().getDefaultDisplay().getWidth() / 10,
                getWindowManager().getDefaultDisplay().getHeight() / 10).start(this);
    }

    /**
     * On success it stores the output URI as a string for later parsing and refreshes the custom
     * tile; the current selection is left unchanged.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(EXTRA_CUSTOM_IMAGE_URI, "" + Crop.getOutput(result));
            editor.commit();
            Log.i("tags", "" + Crop.getOutput(result));
            Log.d("dim", "pref ic heto");
            Message msg = new Message();
            msg.obj = Crop.getOutput(result);
            handler.sendMessage(msg);
            ImageView pickedImageView = ((ImageView) findViewById(backImagesId.length));
            // Clearing the bitmap first resets the view's stored URI. The crop output path is the
            // same each time, and ImageView does not reload a URI it already holds.
            pickedImageView.setImageBitmap(null);
            pickedImageView.setImageURI(Uri.parse("" + Crop.getOutput(result)));
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the crop library's error text; a cancelled crop falls through and does
            // nothing.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the crop library's image picker, whose result comes back to onActivityResult as
     * Crop.REQUEST_PICK.
     */
    public void changeCustomImage(View view) {
        Crop.pickImage(this);
    }

    /**
     * Shows the interstitial if one is loaded, opens the preview, saves oldSelectedId, and then
     * repaints every tile so that only the chosen one shows its selected look. startActivity
     * returns before PreviewActivity is created, so the commit lands before the preview reads it.
     */
    public void setWallpaper(View v) {

        if (interstitial.isLoaded()) {
            interstitial.show();
        }
        Intent previewIntent = new Intent(MainActivity.this, PreviewActivity.class);
        previewIntent.putExtra(EXTRA_BACKGROUND_IMAGE_ID, oldSelectedId);
        startActivity(previewIntent);
        SharedPreferences.Editor ed = preferences.edit();
        ed.putInt(EXTRA_BACKGROUND_IMAGE_ID, oldSelectedId);
        ed.commit();
        // Uses <= so the custom tile (id backImagesId.length) is included. Its selected state
        // lives on the overlay view CUSTOM_IMAGE_SELECTED_ID.
        for (int i = 0; i <= backImagesId.length; i++) {
            // For example, with oldSelectedId 3, tiles 0–2 and 4–9 get their plain images, tile 3
            // gets img_4_selected, and the custom overlay is cleared.
            if (i != oldSelectedId) {
                if (i != backImagesId.length) {
                    ((ImageView) findViewById(i)).setImageResource(backImagesId[i]);
                } else {
                    findViewById(CUSTOM_IMAGE_SELECTED_ID).setBackgroundResource(0);
                }
            } else {
                if (oldSelectedId == backImagesId.length) {
                    findViewById(CUSTOM_IMAGE_SELECTED_ID).setBackgroundResource(R.drawable.cutom_image_selected);
                } else {
                    ((ImageView) findViewById(i)).setImageResource(backImagesSelectedId[i]);
                }
            }
        }
    }
}
