/*
 * Contract for a third-party native ad platform. A platform preloads a block with the app's keys
 * and reports through an InterstitialAdEventListener. It then shows, clicks and unbinds a
 * NativeAdBeanPro tied to a container view. It also gives a status code for one of our ids.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;

public abstract class BaseNativePlatform {

    public abstract String getPlatformName();

    public abstract int getStatusCode(String idInOurSys);

    public abstract void preload(Activity activity, String appKey, String appId, String appSecret,
                                 String blockId, InterstitialAdEventListener listener);

    public abstract void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View container);

    public abstract void click(View container, NativeAdBeanPro nativeAdBeanPro);

    public abstract void unbindView(View container, NativeAdBeanPro nativeAdBeanPro);
}
