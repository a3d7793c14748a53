/*
 * Keeps a screen on/off listener alive so the lock overlay can be brought back. While this service
 * runs, one receiver registered at run time gets both screen-off and screen-on broadcasts, which
 * the platform delivers only to receivers registered this way. On either broadcast it starts
 * LockService, but only if LockService is not already running and the lock-screen preference is
 * on. The receiver is registered in onCreate and removed in onDestroy. START_STICKY asks the
 * system to recreate the service if its process is killed.
 */
package com.selmetor.fingerprint.lock.screen;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

public class LockBroadcast extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Nothing happens while LockService is running, so an overlay that is already on
            // screen is not rebuilt or restarted.
            if(!isMyServiceRunning(LockService.class,context)){
            Log.d("dim",isMyServiceRunning(LockService.class, context)+" g");
            Log.i("dim","Recied");
            Log.i("dim",intent.getAction());
            SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The preference defaults to true, so the lock screen shows unless the user turned it
            // off; screen-off and screen-on are handled the same way.
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && preferences.getBoolean(MainActivity.EXTRA_LOCK_SCREEN_SHOW,true))
            {
                Intent nintent=new Intent(context,LockService.class);
                startService(nintent);
            }
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)  && preferences.getBoolean(MainActivity.EXTRA_LOCK_SCREEN_SHOW,true))
            {
                Intent nintent=new Intent(context,LockService.class);
                startService(nintent);

            }
        }}
    };
    @Override
    public void onCreate() {
        super.onCreate();
        // Both filters share one receiver object, so the single unregisterReceiver in onDestroy
        // removes both registrations.
        registerReceiver(receiver,new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);

    }

    /**
     * Lists every running service the ActivityManager reports (Integer.MAX_VALUE sets no limit)
     * and returns true on the first whose component class name equals serviceClass's name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass,Context ctx) {
        ActivityManager manager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }

        }
        return false;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("dim","STARTSTICH");
        // Sticky start means the system may recreate the service after it is killed, which
        // registers the receiver again in onCreate.
        return START_STICKY;
    }
}
