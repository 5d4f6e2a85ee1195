/*
 * Contract for a third-party splash platform. A platform preloads a block and reports through a
 * SplashAdListener, then shows into a view group. It follows the host's pause, resume and destroy,
 * and gives a status code for one of our ids.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

public abstract class BaseSplashPlatform {

    public abstract void preload(Activity activity, String appKey, String appSecret, String blockId,
                                 String appBlockId, SplashAdListener splashAdListener);

    public abstract void show(ViewGroup viewGroup, String appId, String blockId);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onDestory();

    public abstract int getStatusCode(String idInOurSys);
}
