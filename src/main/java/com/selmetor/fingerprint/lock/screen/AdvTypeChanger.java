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
            String extension=".txt";
            String rawUrl=mainAdvAddress+context.getPackageName()+extension;
            try {

                //============reading and dividing data
                URL url=new URL(rawUrl);
                URLConnection urlConnection=url.openConnection();
                InputStream stream=urlConnection.getInputStream();
                BufferedReader reader=new BufferedReader
                        (new InputStreamReader(stream));
                StringBuilder stringBuilder=new StringBuilder();
                String line="";
                while ((line=reader.readLine())!=null){
                    stringBuilder.append(line);
                }
                reader.close();
                String fields[]=stringBuilder.toString().split("\\=");
                for (int i = 0; i < fields.length; i++) {
                    if(i==0){ //advtitle
                        String titleWords[]=fields[0].split("\\|");
                        for (int j = 0; j < titleWords.length; j++) {
                            advTitle+=titleWords[j] + " ";
                        }
                    }
                    if(i==1){ //adv img url
                        imgUrl=fields[1]; // get image url
                    }
                    if(i==2){ //ad pkg
                        advPackage=fields[2]; // get pkg for not show again if installed
                    }
                }

                SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
                String oldImgUrl=preferences.getString(EXTRA_IMAGE_URL,"http");
                SharedPreferences.Editor editor=preferences.edit();
                editor.putString(EXTRA_IMAGE_URL, imgUrl);
                editor.commit();

                //=======================================================
                //  check if this adv clicked
                boolean isAdvByThisPackageNameClicked=preferences.getBoolean(advPackage,false);
                if(isAdvByThisPackageNameClicked){
                    //is already clicked so cancle showing again
                    listener.onAdvFailed();
                }
                else{ //this adv is not clicked yet
                    if(oldImgUrl.equals(imgUrl)){
                        //same image as before
                        //check how many times shown
                        int shownCount=preferences.getInt(EXTRA_ADV_SHOWN_COUNT,0);
                        if(shownCount<ADV_SHOWN_COUNT){
                            shownCount++;
                            SharedPreferences.Editor ed1=preferences.edit();
                            ed1.putInt(EXTRA_ADV_SHOWN_COUNT, shownCount);
                            ed1.putString(EXTRA_IMAGE_URL, imgUrl);
                            ed1.commit();
                            if(!isPackageInstalled(advPackage, context)){
                                listener.onAdvLoaded(advTitle,imgUrl,advPackage);
                            }else{listener.onAdvFailed();}
                        }else{listener.onAdvFailed();}
                    }else{
                        SharedPreferences.Editor ed=preferences.edit();
                        ed.putInt(EXTRA_ADV_SHOWN_COUNT, 0);
                        ed.commit();
                        if(!isPackageInstalled(advPackage, context)){
                            listener.onAdvLoaded(advTitle,imgUrl,advPackage);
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

        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(context);
        // set it as not show again
        SharedPreferences.Editor editor=preferences.edit();
        editor.putBoolean(advPackage,true);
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
