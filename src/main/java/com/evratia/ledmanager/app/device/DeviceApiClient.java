/*
 * Sends blocking HTTP requests to a device addressed by IP, with one method per endpoint and one
 * OkHttpClient shared by every call. The fetch methods GET a .json resource and return the raw
 * body text. The set methods put a single key into a JSON object and send it with PUT or POST,
 * returning the reply body or a fixed failure message. The VSN methods send an empty body, only
 * log the status and return nothing. Apart from the client and the stored context, no state is
 * kept between calls, so calls are independent and may come in any order.
 */
package com.evratia.ledmanager.app.device;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApiClient {

    private Context context;
    /**
     * One client serves every request from this instance, so OkHttp can reuse its connection pool
     * across calls instead of setting up new connections for each one.
     */
    private OkHttpClient httpClient;

    public DeviceApiClient(Context context) {
        this.context = context;
        httpClient = new OkHttpClient();
    }

    /**
     * GETs /api/dimension.json and returns the body unparsed. Any non-2xx status or I/O error
     * yields the fixed failure text instead, so a caller can only tell an error from a body by
     * comparing against that text.
     */
    public String fetchDimension(String ip) {
        String result;
        String url = "http://" + ip + "/api/dimension.json";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try {
            // execute() is synchronous and blocks until the response or failure arrives, so this
            // must run off the main thread; Android rejects network I/O on the UI thread.
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body into memory and closes it.
                result = response.body().string();
            } else {
                result = "get Led info failed";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "get led info failed";
        }
        return result;
    }

    /**
     * PUTs {"musicvolume": volumeValue} to /api/volume. The value is sent as a JSON string, so
     * volumeValue "50" becomes {"musicvolume":"50"}, not a number.
     */
    public String setVolume(String ip, String volumeValue){
        String result;

        JSONObject json = new JSONObject();
        try {
            json.put("musicvolume", volumeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postBody = json.toString();

        String url = "http://"+ip+"/api/volume";

        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody))
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if(response.isSuccessful()){
                result = response.body().string();
            }else{
                result = "configure volume failed";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "configure volume failed";
        }

        return result;
    }

    public void activateVsn(String ip, String sourceType, String vsnName) {
        String url = "http://" + ip + "/api/vsns/sources/" + sourceType + "/vsns/" + vsnName + "/activated";
        String postBody = "";

        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody))
                .build();
        try {
            Response response = httpClient.newCall(request).execute();
            if(response.isSuccessful()){
            	// The outcome is only logged under the tag "response"; callers get no result and
            	// no exception.
            	Log.i("response", "Successful");
            }else{
            	Log.i("response", response.code()+"");
            }
            // Closing releases the connection, since the body is never read here.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same pattern as fetchDimension, against /api/volume.json and with its own failure text.
     */
    public String fetchVolume(String ip) {
        String result;
        String url = "http://" + ip + "/api/volume.json";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                result = "retrieve volume value failed";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "retrieve volume value failed";
        }
        return result;
    }

    /**
     * PUTs {"inputmode": modeValue} to /api/inputmode, with the value as a JSON string, and
     * returns the reply body or the failure text.
     */
    public String setInputMode(String ip, String modeValue){
        String result;

        JSONObject json = new JSONObject();
        try {
            json.put("inputmode", modeValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postBody = json.toString();

        String url = "http://"+ip+"/api/inputmode";

        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody))
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if(response.isSuccessful()){
                result = response.body().string();
            }else{
                result = "switch card input mode failed";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "switch card input mode failed";
        }

        return result;
    }

    /**
     * Sends a DELETE, with an empty JSON-typed body, to the VSN path built as in activateVsn but
     * without the /activated suffix. Like activateVsn, it only logs the status.
     */
    public void deleteVsn(String ip, String sourceType, String vsnName) {
        String url = "http://" + ip + "/api/vsns/sources/" + sourceType + "/vsns/" + vsnName;
        String postBody = "";

        Request request = new Request.Builder()
                .url(url)
                .delete(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody))
                .build();
        try {
            Response response = httpClient.newCall(request).execute();
            if(response.isSuccessful()){
            	Log.i("response", "Successful");
            }else{
            	Log.i("response", response.code()+"");
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * GETs /api/sendingcard.json and returns the raw body or the failure text.
     */
    public String fetchSendingCard(String ip) {
        String result;
        String url = "http://" + ip + "/api/sendingcard.json";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                result = "retrieve sending card info failed";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "retrieve sending card info failed";
        }
        return result;
    }

    /**
     * Unlike the other set methods, this uses POST, sending {"command": commandValue} to
     * /api/action.
     */
    public String setScreenStatus(String ip, String commandValue){
        String result;

        JSONObject json = new JSONObject();
        try {
            json.put("command", commandValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String postBody = json.toString();

        String url = "http://"+ip+"/api/action";

        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postBody))
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if(response.isSuccessful()){
                result = response.body().string();
            }else{
                result = "switch screen status failed";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "switch screen status failed";
        }

        return result;
    }

    /**
     * GETs /api/inputmode.json, the .json form of the resource that setInputMode PUTs to.
     */
    public String fetchInputMode(String ip) {
        String result;
        String url = "http://" + ip + "/api/inputmode.json";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                result = "retrieve sending card mode failed";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "retrieve sending card mode failed";
        }
        return result;
    }

    /**
     * GETs /api/powerstatus.json and returns the raw body or the failure text.
     */
    public String fetchPowerStatus(String ip) {
        String result;
        String url = "http://" + ip + "/api/powerstatus.json";
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        try {
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                result = "retrieve device power info failed";
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "retrieve device power info failed";
        }
        return result;
    }
}
