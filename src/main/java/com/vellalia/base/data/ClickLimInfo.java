/*
 * Fetches the click limits from the config server and stores them. getClickLimit posts the
 * channel, the version, MobAd.mAppid and the package name to url + "/getClickLim", then returns at
 * once. When a non-empty JSON reply arrives, the response handler writes each top-level field as
 * an int into SharedPreferences under the field's own name. The values therefore exist only after
 * the reply lands, and a failure is only printed.
 */
package com.vellalia.base.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.vellalia.base.MobAd;
import com.vellalia.base.utils.SPUtil;

import cz.msebera.android.httpclient.Header;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击限制数据：每个字段按名称以int保存在 SharedPreferences（isOverlay, isBannerPermanent ...）
 */
public class ClickLimInfo {

    public static void getClickLimit(final Context context, String qd, String ver, String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String resp) {
                System.out.println("getClickLimit success:" + resp);
                // An empty body stores nothing, so values from an earlier reply stay.
                if (!"".equals(resp)) {
                    try {
                        JSONObject obj = new JSONObject(resp);
                        Iterator<String> keys = obj.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // getInt throws for a field that is not a number, which ends the loop:
                            // fields already visited stay written and the rest are skipped. For
                            // {"isOverlay":1}, the key isOverlay then holds 1.
                            SPUtil.setIntSP(context, key, obj.getInt(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String resp, Throwable throwable) {
                System.out.println("getClickLimit onFailure: " + throwable.getMessage());
            }
        };
        RequestParams params = new RequestParams();
        params.put("qd", qd);
        params.put("ver", ver);
        params.put("appid", MobAd.mAppid);
        params.put("packname", context.getPackageName());
        // Sets a 10-second timeout on the request.
        client.setTimeout(10000);
        client.post(url + "/getClickLim", params, responseHandler);
    }
}
