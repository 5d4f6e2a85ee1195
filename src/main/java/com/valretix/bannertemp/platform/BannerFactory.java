/*
 * Creates third-party banner platform objects by reflection and reports which platforms have their
 * SDK classes present. One lazily created instance holds two maps keyed by third-party name: one
 * gives the banner class to construct, the other a class whose loadability marks the SDK as
 * included. A failed creation removes the name from the first map, so later createBanner calls for
 * it return null at once and getAdsList stops listing it.
 */
package com.valretix.bannertemp.platform;

import android.text.TextUtils;

import com.valretix.common.utils.LogUtil;
import com.valretix.platform.banner.BaseBannerPlatform;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BannerFactory {

    private static final String TAG = "ValretixAds_" + BannerFactory.class.getSimpleName();

    private static BannerFactory INSTANCE;


    //key --> third-party adsList
    //value --> the full path about the class of each third-party
    private Map<String, String> platformReflectMap = new HashMap<>();

    //check the package that corresponding to each third-party
    private Map<String, String> platformCheckMap = new HashMap<>();


    private BannerFactory(){

        platformReflectMap.put("Toutiao","com.valretix.platform.banner.ToutiaoBanner");

        platformCheckMap.put("Toutiao","com.bytedance.sdk.openadsdk.TTAdManager");

    }

    public static BannerFactory get(){
        if(INSTANCE == null){
            INSTANCE = new BannerFactory();
        }

        return INSTANCE;
    }


    /**
     * 创建对应第三方的实例
     */
    public BaseBannerPlatform createBanner(String thirdName ,String thirdAppKey,String thirdSecret,String thirdBlockId){
        if(platformReflectMap.get(thirdName) == null){
           //当接口中没有找到广告渠道的时候，不做任何操作
            return null;
        }else{
            //接口中存在对应广告渠道的类路径，则拿到该类路径
            String clazzName = platformReflectMap.get(thirdName);
            try{
                // The class needs a public constructor taking three Strings: app key, secret and
                // block id, in that order.
                Class<?> clazz = Class.forName(clazzName);
                //拿构造方法--并创建实例
                Constructor<?> cons = clazz.getConstructor(String.class,String.class,String.class);
                Object bannerInstance = cons.newInstance(thirdAppKey,thirdSecret,thirdBlockId);
                // An object that is not a BaseBannerPlatform is logged and falls through to
                // removal, just like a thrown exception.
                if(bannerInstance instanceof BaseBannerPlatform){
                    return (BaseBannerPlatform) bannerInstance;
                }
                LogUtil.w(TAG,"Cannot convert type BaseBannerPlatform");

            }catch (ClassNotFoundException e){
                LogUtil.w(TAG,e.getClass().getSimpleName());
            }catch (NoSuchMethodException e){
                LogUtil.w(TAG,e.getClass().getSimpleName());
            }catch (IllegalAccessException e){
                LogUtil.w(TAG,e.getClass().getSimpleName());
            }catch (InstantiationException e){
                LogUtil.w(TAG,e.getClass().getSimpleName());
            }catch (InvocationTargetException e){
                LogUtil.w(TAG,e.getClass().getSimpleName());
            }catch (Exception e){
                LogUtil.w(TAG,e.getClass().getSimpleName());
            }

            // Reached only on failure. Removal touches only platformReflectMap, so the name stays
            // in platformCheckMap.
            removePlatform(thirdName);

        }

        return null;

    }

    /**
     *      返回当前SDK支持的第三方广告商
     */
    public String getAdsList(){

        // Joins the supported names with commas and then drops the last comma. For example, with
        // only Toutiao present the builder holds "Toutiao," and returns "Toutiao"; if no SDK is
        // found, the result is an empty string.
        StringBuilder sb = new StringBuilder();

        Set<String> thirdNames = platformReflectMap.keySet();

        for(String thirdName : thirdNames){
            if(isPlatformInSdk(thirdName)){
                sb.append(thirdName);
                sb.append(",");
            }
        }

        if(sb.length() > 1){

            int commaIndex = sb.lastIndexOf(",");
            if(commaIndex != -1){
                sb.delete(commaIndex,commaIndex+1);
            }

        }
        return sb.toString();

    }

    /**
     * 判断对应广告渠道的包名是否导入
     */
    private boolean isPlatformInSdk(String name) {
        // A name without a check class gives false and loads nothing.
        boolean result = false;

        try {
            String clazzName = platformCheckMap.get(name);
            if (!TextUtils.isEmpty(clazzName)) {
                Class<?> clazz = Class.forName(clazzName);
                if (clazz != null) {
                    result = true;
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtil.w(TAG, "ClassNotFoundException : " + name);
        }

        return result;
    }

    /**
     *  移除对应的广告渠道
     */
    private void removePlatform(String platformName){
        platformReflectMap.remove(platformName);
    }
}
