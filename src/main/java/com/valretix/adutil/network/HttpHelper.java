/*
 * Fetches ad configs and carries the SDK's raw HTTP calls. getConfig builds a /config url and does
 * a blocking request on a new thread. It turns the reply into a map, saves a usable reply to
 * PrefUtil under the key from getCacheKey, and posts the outcome to the listener on the main
 * looper. request is the blocking GET or POST that ReportHelper also uses. Apart from the lazily
 * made singleton nothing is shared, since each fetch keeps its state on its own thread.
 */
package com.valretix.adutil.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;
import com.valretix.core.ClientProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Talks to the config server at ClientProperties.sServerUrl.
 */
public class HttpHelper {

    private static final String TAG = "ValretixAds_" + HttpHelper.class.getSimpleName();

    private static HttpHelper sInstance;

    /**
     * Lazily creates the instance; synchronized so that two first calls can't each make one.
     */
    public static synchronized HttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HttpHelper();
        }
        return sInstance;
    }

    /**
     * Fetches a config off the main thread and answers on the main thread. Type 2 is the
     * aggregation config, parsed by parseMediationConfig; any other type answers the reply's
     * "AdData" object under that key. A good reply is cached for AdConfigAnalysis's fallback.
     */
    public void getConfig(final int type, final int blockType, String appKey, final String blockId, String adList,
                          final AdRequestStateListener listener) {
        // Runs on the calling thread before any network work, even when the url turns out to be
        // missing.
        listener.onRequestStart();
        // Read once here, so a url changed while the request runs does not affect it.
        final String serverUrl = ClientProperties.sServerUrl;
        // A null or empty server url leaves url null; the worker then throws, so the failure still
        // arrives as CONFIG_ERROR on the main thread. Otherwise the url is the server url plus
        // /config, with the five arguments as query parameters encoded by Uri.Builder.
        final String url = TextUtils.isEmpty(serverUrl) ? null : Uri.parse(serverUrl + "/config").buildUpon()
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("blockType", String.valueOf(blockType))
                .appendQueryParameter("appKey", appKey)
                .appendQueryParameter("blockId", blockId)
                .appendQueryParameter("adList", adList)
                .build().toString();
        // Each call starts its own thread, so concurrent requests run in parallel and may answer
        // in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = null;
                ValretixAdsError error = null;
                try {
                    if (url == null) {
                        throw new IOException("The server url is not set");
                    }
                    // A null body makes request do a GET. A non-200 status or a network error
                    // gives an IOException, mapped to CONFIG_ERROR. A body that isn't a JSON
                    // object gives a JSONException, mapped to CONFIG_DATA_ERROR.
                    JSONObject reply = new JSONObject(request(url, null));
                    LogUtil.i(TAG, "Config fetched: " + url);
                    // Null for block types other than 1, 2 and 5; that turns off caching, while
                    // the reply is still delivered.
                    String cacheKey = getCacheKey(type, blockType, blockId);
                    if (type == 2) {
                        map = parseMediationConfig(reply);
                        // Only a config that setAggregationConfig would accept is worth falling back
                        // to: all five parts, and none of the three lists empty.
                        if (cacheKey != null && map.size() == 5 && !((List<?>) map.get("appBlockIdList")).isEmpty()
                                && !((List<?>) map.get("thirdPartyAppInfo")).isEmpty()
                                && !((List<?>) map.get("thirdBlockList")).isEmpty()) {
                            // Stores the whole reply text, not the parsed map, under the cache
                            // key.
                            PrefUtil.putString(cacheKey, reply.toString());
                        }
                    } else {
                        // A reply without an AdData object still counts as success: the map holds
                        // null under AdData and nothing is cached.
                        JSONObject adData = reply.optJSONObject("AdData");
                        map = new HashMap<>();
                        map.put("AdData", adData);
                        if (cacheKey != null && adData != null) {
                            PrefUtil.putString(cacheKey, adData.toString());
                        }
                    }
                } catch (IOException e) {
                    LogUtil.w(TAG, "Config request failed: " + e.getMessage());
                    error = ValretixAdsError.CONFIG_ERROR;
                } catch (JSONException e) {
                    LogUtil.w(TAG, "Config reply is not JSON: " + e.getMessage());
                    error = ValretixAdsError.CONFIG_DATA_ERROR;
                }
                final Map<String, Object> result = map;
                final ValretixAdsError resultError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultError != null) {
                            listener.onRequestFailed(blockType, resultError);
                        } else {
                            listener.onRequestSuccess(blockType, result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The keys AdConfigAnalysis reads its cached configs from; null for block types without a cache.
     */
    private static String getCacheKey(int type, int blockType, String blockId) {
        String name = blockType == 1 ? "video" : blockType == 2 ? "interstitial" : blockType == 5 ? "native" : null;
        if (name == null) {
            return null;
        }
        // For example, type 2 with block type 1 gives video_data, and type 1 with block type 5 and
        // block id b gives dsp_native_datab. Only native DSP keys carry the block id.
        return type == 2 ? name + "_data" : "dsp_" + name + "_data" + (blockType == 5 ? blockId : "");
    }

    /**
     * Each key is present only when the JSON holds its part.
     */
    public static Map<String, Object> parseMediationConfig(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        // optJSONObject and optJSONArray return null for a missing or wrongly typed part, so such
        // a part leaves its key out and the map has fewer than five keys.
        if (json.optJSONObject("globalConfig") != null) {
            map.put("globalConfig", new GlobalConfig(json.optJSONObject("globalConfig")));
        }
        if (json.optJSONArray("appBlockIdList") != null) {
            map.put("appBlockIdList", parseList(json.optJSONArray("appBlockIdList"), AppBlockInfo::new));
        }
        if (json.optJSONArray("thirdPartyAppInfo") != null) {
            map.put("thirdPartyAppInfo", parseList(json.optJSONArray("thirdPartyAppInfo"), ThirdPartyAppInfo::new));
        }
        if (json.optJSONArray("thirdBlockList") != null) {
            map.put("thirdBlockList", parseList(json.optJSONArray("thirdBlockList"), ThirdPartyBlockInfo::new));
        }
        if (json.optJSONObject("serverInfo") != null) {
            // ServerInfo takes nothing from the JSON; only the part's presence counts, as the
            // fifth key in getConfig's size check.
            map.put("serverInfo", new ServerInfo());
        }
        return map;
    }

    /**
     * Parses each object of the array; null for a missing array.
     */
    public static <T> List<T> parseList(JSONArray array, Function<JSONObject, T> parser) {
        // An empty array gives an empty list, not null.
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Entries that aren't objects are skipped: an array of an object, a number and an
            // object yields two items.
            if (array.optJSONObject(i) != null) {
                list.add(parser.apply(array.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * A blocking GET, or a POST of the JSON body when there is one. Any status but 200 throws.
     */
    static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each time out after 10 seconds, which surfaces as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                // setDoOutput turns the default GET into a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and waits for the status; any other code,
            // including other 2xx codes, throws.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server names.
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
