/*
 * Fetches a list of apps from a SOAP service on a background thread and hands it to a callback on
 * the main thread. fetchApps sends the request, reads the JSON text in the reply and fills apps;
 * onPostExecute then calls notifyListener. The listener always gets the apps field, whatever
 * fetchApps returned.
 */
package com.talrono.lock.screen;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import com.talrono.model.AppInfo;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AppListTask extends AsyncTask {
    /**
     * The URL can be overridden by the applist.url system property.
     */
    private String serverUrl = System.getProperty("applist.url", "http://203.0.113.10:8889/ws/server");
    AppListCallback listener;
    /**
     * Filled in by fetchApps and passed to the listener; entries added before a failure stay in
     * it.
     */
    List<AppInfo> apps = new ArrayList<AppInfo>();


    public static interface AppListCallback {
        void onAppsLoaded(List<AppInfo> apps);
    }

    public AppListTask(AppListCallback listener){
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchApps();
    }

    @Override
    public void onPostExecute(Object result) {
        // The string result is ignored, so the listener cannot tell "OK" from null and must judge
        // by the list it gets.
        notifyListener((String)result);
    }

    protected String fetchApps(Void... arg0) {
        final String namespace = "http://ws.service.example/";
        final String methodName = "getListApps";
        SoapObject request = new SoapObject(namespace, methodName);
        request.addProperty("skey", "SERVICE_KEY_PLACEHOLDER");

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(serverUrl);

        try {
            ArrayList<HeaderProperty> headers = new ArrayList<HeaderProperty>();
            headers.add(new HeaderProperty("Connection", "close"));
            // The SOAP action sent is the server URL plus "/addOrUpdateDevice", while the request
            // body names getListApps.
            transport.call(serverUrl + "/addOrUpdateDevice", envelope, headers);
            SoapObject resp = (SoapObject) envelope.bodyIn;
            String data = resp.getPropertyAsString("getListApps_Result");

            // The reply is a JSON array whose first object holds error_code and, on 0, a list_apps
            // array of objects with title, link_detail and icon_url.
            JSONArray jsonArr = new JSONArray(data);
            JSONObject jsobj = jsonArr.getJSONObject(0);
            int error_code = jsobj.getInt("error_code");
            if (error_code == 0) {
                JSONArray jsonArr2 = jsobj.getJSONArray("list_apps");
                for (int i = 0; i < jsonArr2.length(); i++) {
                    AppInfo app = new AppInfo();
                    JSONObject j = (JSONObject) jsonArr2.get(i);
                    app.title = j.getString("title");
                    app.link = j.getString("link_detail");
                    app.iconUrl = j.getString("icon_url");
                    apps.add(app);
                }
            } else {
                // A nonzero error_code ends the fetch with apps left empty.
                return null;
            }
            LockScreenLog.log("Response::" + resp.toString());
        } catch (Exception e) {
            LockScreenLog.log("Error " + e);
            return null;
        }
        return "OK";
    }

    public void notifyListener(String result) {
        if (listener != null) {
            listener.onAppsLoaded(apps);
        }
    }
}
