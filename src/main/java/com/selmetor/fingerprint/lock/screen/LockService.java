/*
 * Shows a lock screen drawn as a system-alert overlay window, unlocked by holding a finger on a
 * scan area. onCreate registers a phone-state receiver, disables the system keyguard and goes
 * foreground with an ongoing notification. If no call is active (and, on API 23+, overlay drawing
 * is allowed), it calls initializeLockScreen; if a call is active it stops. initializeLockScreen
 * builds the overlay once: it sets up the scan animation, sounds, clock text and background, adds
 * the window, and starts a thread that asks the handler to refresh the time and date every 3
 * seconds. A completed 800 ms hold removes the overlay and stops the service. A phone call does
 * the same, and onDestroy ends the clock thread and releases the sound players.
 */
package com.selmetor.fingerprint.lock.screen;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LockService extends Service {

    /**
     * Stays null until the first build; initializeLockScreen uses it to build only once, and it is
     * the window removed on unlock or on a call.
     */
    RelativeLayout mainLayout=null;
    TextView date=null;
    TextView time=null;
    WindowManager wm;
    Thread timeAndDate=null;
    boolean isAnimating=false;
    /**
     * Set to true when the finger lifts or slides off. Animation.cancel() still fires
     * onAnimationEnd, so this flag is what keeps a cancelled scan from unlocking.
     */
    boolean isCanceled=false;
    ImageView mainLayoutImageView;
    MediaPlayer mpEnd,mpStart;
    KeyguardManager.KeyguardLock keyguardLock;
    float unlockX0=0,unlockY0=0;
    int width ,height;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        // This matches the registration made first in onCreate, so it has something to remove even
        // when onCreate stopped the service early.
        unregisterReceiver(callReceiver);
        if(timeAndDate!=null){
            // Interrupting the thread breaks its sleep, and its run loop then returns.
            timeAndDate.interrupt();
            timeAndDate=null;
        }
        // a sound still playing (the unlock sound) is released when it ends
        for(MediaPlayer mp:new MediaPlayer[]{mpEnd,mpStart}){
            // MediaPlayer.create returns null when it fails, so a missing player is skipped.
            if(mp==null) continue;
            if(mp.isPlaying()) mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            else mp.release();
        }

        super.onDestroy();

    }
    /**
     * On a phone-state change, an idle call state calls initializeLockScreen, which only
     * recomputes window parameters once the layout exists. Any other state removes the overlay so
     * the call can be used, then stops the service. removeView is wrapped because the overlay may
     * not be attached.
     */
    BroadcastReceiver callReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(getApplicationContext().TELEPHONY_SERVICE);
            if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                initializeLockScreen();
            }
            else{
                try
                {wm.removeView(mainLayout);}catch (Exception e2){}
                stopSelf();
            }

        }
    };
    @Override
    public void onCreate() {
        registerReceiver(callReceiver,new IntentFilter("android.intent.action.PHONE_STATE"));
        int permissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_CALENDAR);
        Log.i("tags", permissionCheck + "      permisiion");
        int permissionCheck2 = ContextCompat.checkSelfPermission(this,Manifest.permission.SYSTEM_ALERT_WINDOW);
        Log.i("tags", permissionCheck2 + "      SYSTEM_ALERT");

        KeyguardManager kMgr=(KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock=kMgr.newKeyguardLock("IN");
        // Disables the system keyguard, so this overlay stands in for it.
        keyguardLock.disableKeyguard();

        Log.d("dim","created Service");

        wm=(WindowManager)getSystemService(WINDOW_SERVICE);
        Intent nintent=new Intent(getApplicationContext(),MainActivity.class);
        // Tapping the notification opens MainActivity; SINGLE_TOP reuses an instance already at
        // the top instead of stacking a new one.
        nintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


        NotificationCompat.Builder builder=new NotificationCompat.Builder(this);
        builder.setOngoing(true);
        PendingIntent pintent=PendingIntent.getActivity(this,0,nintent,0);

        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText("Click to change options");
        builder.setContentIntent(pintent);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));

        Notification notif=builder.build();

        // Running in the foreground with this ongoing notification makes the system less likely to
        // kill the service while the overlay is shown.
        startForeground(272,notif);

        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(getApplicationContext().TELEPHONY_SERVICE);
        // The inner if already has its own else, so the final else belongs to the call-state
        // check. A non-idle state stops the service. On API 23+ without overlay permission nothing
        // is shown, but the service keeps running.
        if(tm.getCallState()== TelephonyManager.CALL_STATE_IDLE)
            if(Build.VERSION.SDK_INT>=23){
                if(Settings.canDrawOverlays(getApplicationContext()))
                    initializeLockScreen();
            }else {
                initializeLockScreen();
            }
        else{  stopSelf();}
    }

    public void initializeLockScreen(){


        // width and height are swapped in landscape so that they always describe the portrait
        // size; here they are only logged.
        width=wm.getDefaultDisplay().getWidth();
        height=wm.getDefaultDisplay().getHeight();


        WindowManager.LayoutParams params=null;
        // In landscape the window is made portrait-shaped: width is the display's short side,
        // height the long side. For example, a 1920x1080 landscape display gives a window 1080
        // wide and 1920 tall. The margin subtracted is always 0.
        if(wm.getDefaultDisplay().getOrientation()==Surface.ROTATION_90||wm.getDefaultDisplay().getOrientation()==Surface.ROTATION_270)
        {
            width=wm.getDefaultDisplay().getHeight();
            height=wm.getDefaultDisplay().getWidth();
             params=new WindowManager.LayoutParams(wm.getDefaultDisplay().getHeight(),
                    height- getStatusBarHeightForMargin(),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }else{
             // In portrait the window fills the width and the full display height, since the
             // subtracted margin is 0.
             params=new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    wm.getDefaultDisplay().getHeight()- getStatusBarHeightForMargin(),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        }
        // Asks for portrait orientation while the overlay is shown; bottom gravity anchors the
        // window to the screen's bottom edge.
        params.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity=Gravity.BOTTOM;
        params.setTitle("No service");
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/MKHELVN.TTF");

        LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        Log.d("fingerlock",width+"          w   "+height);
        // initializeLockScreen can run more than once; only build and add the layout the first time
         if(mainLayout==null){
             Log.d("fingerlock",width+"          aftw   "+height);

            mainLayout=(RelativeLayout)inflater.inflate(R.layout.lock_screen ,null);
             mainLayoutImageView=(ImageView)mainLayout.findViewById(R.id.lock_screen_background_image_view);
            Vibrator vb=(Vibrator)getSystemService(VIBRATOR_SERVICE);

            final ImageView checkingImage=(ImageView)mainLayout.findViewById(R.id.checkingLine);
            // The scan line slides up by fingerprint_anim_y over 800 ms; a hold counts only if it
            // lasts the whole animation.
            TranslateAnimation animation =new TranslateAnimation(0,0,0,
                    -getResources().getDimension(R.dimen.fingerprint_anim_y));
            animation.setDuration(800);
            mpEnd=MediaPlayer.create(getApplicationContext(),R.raw.access_granted);
            mpStart=MediaPlayer.create(getApplicationContext(),R.raw.scanning_sound);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating=true;
                    checkingImage.setBackgroundResource(R.drawable.checking_line);

                    SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // An audio state of 1, which is also the default, means sounds are on.
                    int type=prefs.getInt(MainActivity.EXTRA_AUDIO_STATE,1);
                    if(type==1) {
                        mpStart.start();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating=false;
                    checkingImage.setBackgroundResource(0);
                    // The order is sound, vibration, overlay removal, then stopSelf. onDestroy
                    // lets a still-playing mpEnd finish before releasing it.
                    if(!isCanceled) {
                        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        int type=prefs.getInt(MainActivity.EXTRA_AUDIO_STATE,1);
                        if(type==1) {
                            mpEnd.start();
                        }
                        vb.vibrate(100);

                            try
                            {wm.removeView(mainLayout);}catch (Exception e2){}
                            stopSelf();

                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            FrameLayout fingerprintButton=(FrameLayout) mainLayout.findViewById(R.id.fingerprintButton);
            fingerprintButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    Log.d("dbh",motionEvent.getX()+"   "+motionEvent.getY());
                    float x=motionEvent.getX();
                    float y=motionEvent.getY();
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            // A press inside the scan area resets isCanceled and starts the scan;
                            // a press outside it does nothing.
                            if(isOnFingerprint(x,y)){
                                Log.d("dbh","Action_down");
                                isCanceled=false;
                                vb.vibrate(40);
                                checkingImage.startAnimation(animation);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            animation.cancel();
                            isCanceled = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Sliding outside the scan area cancels the scan, just as lifting the
                            // finger does.
                            if(!isOnFingerprint(x,y)) {
                                animation.cancel();
                                isCanceled=true;
                            }
                            break;
                    }

                    return true;
                }
            });

            LinearLayout statusBarMargin=(LinearLayout)mainLayout.findViewById(R.id.statusBarMargin);
            // A spacer as tall as the system status bar keeps the overlay's content below it; the
            // width of 10 is fixed.
            statusBarMargin.setLayoutParams(new LinearLayout.LayoutParams(10,getStatusBarHeight()));
            TelephonyManager tManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            TextView netName=(TextView) mainLayout.findViewById(R.id.netNameTxt);
            netName.setText("");
            netName.setTypeface(custom_font);

            if(tManager!=null)
            netName.setText(tManager.getNetworkOperatorName().toString());

            time=(TextView)mainLayout.findViewById(R.id.timeTxt);
            time.setText(getTime());
            time.setTypeface(custom_font);
            date=(TextView)mainLayout.findViewById(R.id.dateTxt);
            date.setText(getDate());
            date.setTypeface(custom_font);




            SharedPreferences preferences=
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // A stored index equal to backImagesId.length, one past the last built-in image, means
            // a custom image. Its URI string is loaded into the image, and the string "null" means
            // no image. Any other index picks a built-in drawable, set as the view's background.
            if(preferences.getInt(MainActivity.EXTRA_BACKGROUND_IMAGE_ID,MainActivity.DEFAULT_SELECTED_IMAGE_ID)==MainActivity.backImagesId.length)
            {
                String imgUri= preferences.getString(MainActivity.EXTRA_CUSTOM_IMAGE_URI,"null");
                if(!imgUri.equals("null")) {
                    mainLayoutImageView.setImageURI(Uri.parse(imgUri));
                }
                else
                mainLayoutImageView.setImageResource(0);
            }
            else
            mainLayoutImageView.setBackgroundResource(MainActivity.backImagesId[preferences.getInt(MainActivity.EXTRA_BACKGROUND_IMAGE_ID, MainActivity.DEFAULT_SELECTED_IMAGE_ID)]);

            // The window is added only after all its views are set up.
            wm.addView(mainLayout,params);
            // The handler was created on the main thread, so the time and date text change there,
            // not on this thread. The clock shows minutes, so a 3-second refresh is at most 3
            // seconds late.
            timeAndDate=new Thread(new Runnable() {
                @Override
                public void run() {
                    while(true){
                        handler.sendEmptyMessage(0);
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            timeAndDate.start();

        }
    }

    /**
     * result starts at 1 and is set straight to 0, so this always returns 0 and the status-bar
     * lookup below it never runs.
     */
    public int getStatusBarHeightForMargin() {
        int result = 1;
        if(result==1)
            result=0;
        else {

            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }
    /**
     * Looks up the platform's status_bar_height dimension and returns it in pixels, or 0 when the
     * resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    public String getTime(){
        // 24-hour time without a leading zero on the hour, such as 9:05 or 21:05, in the default
        // locale.
        SimpleDateFormat sdf=new SimpleDateFormat("H:mm");
        return sdf.format(new Date());
    }
    public String getDate(){
        // Abbreviated weekday, full month name, two-digit day and four-digit year, in the default
        // locale.
        SimpleDateFormat sdf=new SimpleDateFormat("EEE, MMMM dd, yyyy");
        return sdf.format(new Date());
    }
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only updates the text once the views exist.
            if(time!=null&&date!=null) {
                time.setText(getTime());
                date.setText(getDate());
            }
            return false;
        }
    });

    /**
     * Accepts x from 0 to the fingerprint_layout_width dimension and any y of 0 or more; y has no
     * upper bound. For example, if that width is 200 px, x=150 with y=30 is inside and x=210 is
     * outside.
     */
    boolean isOnFingerprint(float x,float y){
        if(x<0)return false;
        if(y<0)return false;
        if(x>getResources().getDimension(R.dimen.fingerprint_layout_width))return false;

        return true;
    }
}
