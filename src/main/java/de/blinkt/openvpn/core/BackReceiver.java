/*
 * On each broadcast, sends an asynchronous OkHttp GET to the API's heartbeat endpoint with the
 * current user's token. The reply body is logged, and for a successful HTTP status it is parsed as
 * JSON for errcode and msg; the parsed values lead to no further action.
 */
package de.blinkt.openvpn.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonObject;

import de.blinkt.openvpn.Config;
import de.blinkt.openvpn.GlobalData;
import de.blinkt.openvpn.utils.GsonUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("BackReceiver", "onReceive");
        sendHeart();
    }

    private void sendHeart() {
        Log.v("tag", "sendHeart");
        // The token is placed into the query string as-is, with no URL encoding.
        String url = Config.ApiUrl + "/v1/heartbeat?token=" + GlobalData.getUser().getToken();
        // A new client is built for each heartbeat; enqueue returns at once, so onReceive finishes
        // before the reply and the callbacks run on OkHttp's threads.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("tag", "send heart fail msg:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so failed responses are logged too;
                // string() consumes the body, so it can be read only once.
                String data = response.body().string();
                Log.v("tag", "data==" + data);
                if (response.isSuccessful()) {
                    try {
                        JsonObject jsonObject = GsonUtil.getGson().fromJson(data, JsonObject.class);
                        // getAsString followed by parseInt accepts errcode sent as either a JSON
                        // number or a string; a missing field throws, and the catch below only
                        // logs it.
                        int errorCode = Integer.parseInt(jsonObject.get("errcode").getAsString());
                        String msg = jsonObject.get("msg").getAsString();
                        if (errorCode != 0) return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }
}
