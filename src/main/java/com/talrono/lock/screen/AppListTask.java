package com.talrono.lock.screen;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import com.talrono.model.AppInfo;
import org.a.a.i;
import org.a.a.k;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppListTask extends AsyncTask {
    private String serverUrl = System.getProperty("applist.url", "http://203.0.113.10:8889/ws/server");
    AppListCallback listener;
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
        notifyListener((String)result);
    }

    protected String fetchApps(Void... arg0) {
        final String soapUrl = "http://ws.service.example/";
        final String methodName = "getListApps";
        i request = new i(soapUrl, methodName);
        request.b("skey", "SERVICE_KEY_PLACEHOLDER");

        k envelope = new k(110);
        envelope.a(request);
        org.a.b.b aht = new org.a.b.b(serverUrl);

        try {
            ArrayList<org.a.a_2> headers = new ArrayList<org.a.a_2>();
            headers.add(new org.a.a_2("Connection", "close"));
            aht.a(serverUrl + "/addOrUpdateDevice", envelope, headers);
            i resp = (i) envelope.a;
            String data = resp.c("getListApps_Result");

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
