package com.selmetor.fingerprint.lock.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Simple ad loader.
 * setOnADVListener starts the checkAdv thread, which reads a text file containing text like this:
 *  a|d|v|t|i|t|l|e|=link.url.com=packageaname.for.not.show
 *  and fills title, image url and pkg (the fields are separated by '=').
 *  If the ad for this pkg was already clicked or the pkg is installed, onAdvFailed is called
 *  instead of onAdvLoaded.
 */
public class AdvTypeChanger {

    private Context context;
    public static int ADV_SHOWN_COUNT=200;
    private static String EXTRA_IMAGE_URL="image.url";
    private static String EXTRA_ADV_SHOWN_COUNT="image.shown.count";
    private String advTitle="";
    private String imgUrl="";
    private String advPackage="";
    private AdvListener listener;
    private Thread checkAdv=new Thread(new Runnable() {
        @Override
        public void run() {

            String mainAdvAddress="https://ads.example/adv/";
            String extra=".txt";
            String rawUrl=mainAdvAddress+context.getPackageName()+extra;
            try {

                //============reading and dividing data
                URL url=new URL(rawUrl);
                URLConnection urlConnection=url.openConnection();
                InputStream stream=urlConnection.getInputStream();
                BufferedReader reader=new BufferedReader
                        (new InputStreamReader(stream));
                StringBuilder stringBuilder=new StringBuilder();
                String s="";
                while ((s=reader.readLine())!=null){
                    stringBuilder.append(s);
                }
                reader.close();
                String x[]=stringBuilder.toString().split("\\=");
                for (int i = 0; i < x.length; i++) {
                    if(i==0){ //advtitle
                        String raw[]=x[0].toString().split("\\|");
                        for (int j = 0; j < raw.length; j++) {
                            advTitle+=raw[j] + " ";
                        }
                    }
                    if(i==1){ //adv img url
                        imgUrl=x[1]; // get image url
                    }
                    if(i==2){ //ad pkg
                        advPackage=x[2]; // get pkg for not show again if installed
                    }
                }

                SharedPreferences sp1= PreferenceManager.getDefaultSharedPreferences(context);
                String oldImgUrl=sp1.getString(EXTRA_IMAGE_URL,"http").toString();
                SharedPreferences.Editor editor=sp1.edit();
                editor.putString(EXTRA_IMAGE_URL, imgUrl);
                editor.commit();

                //=======================================================
                //  check if this adv clicked
                boolean isAdvByThisPackageNameClicked=sp1.getBoolean(advPackage.toString(),false);
                if(isAdvByThisPackageNameClicked){
                    //is already clicked so cancle showing again
                    listener.onAdvFailed();
                }
                else{ //this adv is not clicked yet
                    if(oldImgUrl.toString().equals(imgUrl.toString())){
                        //same image as before
                        //check how many times shown
                        int shownCount=sp1.getInt(EXTRA_ADV_SHOWN_COUNT,0);
                        if(shownCount<ADV_SHOWN_COUNT){
                            shownCount++;
                            SharedPreferences.Editor ed1=sp1.edit();
                            ed1.putInt(EXTRA_ADV_SHOWN_COUNT, shownCount);
                            ed1.putString(EXTRA_IMAGE_URL, imgUrl);
                            ed1.commit();
                            if(!isPackageInstalled(advPackage.toString(), context)){
                                listener.onAdvLoaded(advTitle.toString(),imgUrl.toString(),advPackage.toString());
                            }else{listener.onAdvFailed();}
                        }else{listener.onAdvFailed();}
                    }else{
                        SharedPreferences.Editor ed=sp1.edit();
                        ed.putInt(EXTRA_ADV_SHOWN_COUNT, 0);
                        ed.commit();
                        if(!isPackageInstalled(advPackage.toString(), context)){
                            listener.onAdvLoaded(advTitle.toString(),imgUrl.toString(),advPackage.toString());
                        }else{listener.onAdvFailed();}
                    }
                }
            } catch (Exception e) {
                listener.onAdvFailed();
            }

        }
    });
    public AdvTypeChanger(Context ctx){
        context=ctx;
    }

    public void setAdvClicked(){

        SharedPreferences sp1= PreferenceManager.getDefaultSharedPreferences(context);
        // set it as not show again
        SharedPreferences.Editor editor=sp1.edit();
        editor.putBoolean(advPackage.toString(),true);
        editor.commit();
    }
    public void setOnADVListener(AdvListener l){
        listener=l;
        checkAdv.start();
    }

    private boolean isPackageInstalled(String packagename,Context context){

        boolean ret=true;
        PackageManager pm=context.getPackageManager();
        try {

            pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            ret=false;
        }
        return ret;
    }

}
