/*
 * Receives an ad lookup's result: its title, image URL and package, or failure.
 */
package com.selmetor.fingerprint.lock.screen;

public interface AdvListener {

    void onAdvLoaded(String title,String imgUrl,String pkg);
    void onAdvFailed();
}
