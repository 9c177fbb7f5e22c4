/*
 * Acts as the app's landing screen: it lists promoted apps in a grid and offers a start button
 * that opens MainActivity. An AppListTask fills the shared apps list asynchronously, and the
 * adapter reads that list, so the grid is empty until the callback adds the items and refreshes
 * it. Tapping a tile opens its link through a VIEW intent. Ad SDKs are initialised in onCreate,
 * with an interstitial loaded there, a full-screen ad shown on back, and ad pause/resume calls
 * forwarded from the activity lifecycle.
 */
package com.talrono.lockscreencore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.iinmobi.adsdklib.AdSdk;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.talrono.model.AppInfo;
import com.talrono.app.lover.lockscreen.R;
import com.talrono.util.DisplayUtils;
import com.talrono.lock.screen.AppListTask;
import com.talrono.lock.screen.LockScreenLog;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity {

    /**
     * Built at field initialisation with this activity; onPause and onResume forward to it, and
     * onBackPressed shows an ad then loads the next one.
     */
    private StartAppAd startAppAd = new StartAppAd(this);
    /**
     * Shared by the load callback and the adapter; positions in the grid index directly into it.
     */
    List<AppInfo> apps = new ArrayList<AppInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdSdk.initSdk(this);
        StartAppSDK.init(this,"YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_start);
        // The support-library action bar accessor must run after setContentView.
        getSupportActionBar().hide();
        GridView gridView = (GridView) findViewById(R.id.grid_apps);
        adapter = new AppGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position maps straight to the list entry, and its link string becomes
                // the intent's data URI.
                AppInfo app = apps.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(app.link));
                startActivity(intent);
            }
        });
        new AppListTask(new AppListTask.AppListCallback(){
            @Override
            public void onAppsLoaded(List<AppInfo> list) {
                // Appends rather than replaces; onCreate starts one task per activity instance, so
                // the list is filled once.
                apps.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }).execute();
        final ImageView imageView = (ImageView) findViewById(R.id.start_btn);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockScreenLog.log("ON CLICK");
                Intent intent = new Intent(StartActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
        Point point = DisplayUtils.getScreenSize(this);
        // Slides the button up by a third of the screen height, for example 640 pixels on a
        // 1920-pixel-tall screen, over two seconds.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,-1*point.y / 3);
        translateAnimation.setDuration(2000);
        // With a repeat count of 0 the animation plays once, so the reverse mode never takes
        // effect; fillAfter keeps the button drawn at the end position.
        translateAnimation.setRepeatCount(0);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setFillAfter(true);
        imageView.startAnimation(translateAnimation);
        adapter.notifyDataSetChanged();

        adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("9338E7CC7AFEDA2321867441F706D0A9")
                .addTestDevice("7604082D2D60365E87ED6611623A9269")
                .addTestDevice("B5321E1FFF6B08AF83D4E161F8209592")
                .addTestDevice("C2E95B9B68D2C46C188B6A78512D0F4B")
                .addTestDevice("7FDE77AAB0CA18E3753490B1106B1956")
                .addTestDevice("15074418AF396D874C0912E5E7B18E74").build();
        // The interstitial is only loaded here; nothing in this class shows it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(adRequest);

    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // On LGE-branded devices the menu key-down is consumed so that key-up alone decides what
        // happens.
        if (keyCode == KeyEvent.KEYCODE_MENU
                && "LGE".equalsIgnoreCase(Build.BRAND))
            handled = true;
        else
            handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LockScreenLog.log("Build.BRAND " + Build.BRAND);
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_MENU
                && "LGE".equalsIgnoreCase(Build.BRAND)) {

            // The menu key-up opens the options menu by hand on those devices.
            openOptionsMenu();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is created.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the ad is shown afterwards, then a new one is loaded for
        // the next back press.
        super.onBackPressed();
        startAppAd.showAd();
        startAppAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdSdk.dismissFloat(this);
    }


    AppGridAdapter adapter;
    /**
     * Renders each AppInfo in the apps list as an icon and title tile, with counts and positions
     * taken directly from that list.
     */
    public class AppGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so item ids cannot tell tiles apart.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AppViewHolder applicationViewHolder = null;
            // A new view is inflated only when none is recycled; its holder is stored in the tag
            // so recycled views skip the lookups.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.app_item, null);
                applicationViewHolder = new AppViewHolder();
                applicationViewHolder.icon = (ImageView) view.findViewById(R.id.image);
                applicationViewHolder.name = (TextView) view.findViewById(R.id.name);
                view.setTag(applicationViewHolder);
            } else
                applicationViewHolder = (AppViewHolder) view.getTag();
            AppInfo appDetail = apps.get(position);
            applicationViewHolder.name.setText(appDetail.title);
            AQuery aq = new AQuery(view);
            // The icon is fetched from its URL, with the default_app drawable as fallback; the
            // callback sets the bitmap it gets, or the same fallback when it is null.
            aq.id(R.id.image).image(appDetail.iconUrl,true,true,0,R.drawable.default_app,new BitmapAjaxCallback(){
                @Override
                public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus from) {
                    if(bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(R.drawable.default_app);
                    }
                }
            });

            return view;
        }
        class AppViewHolder {
            ImageView icon;
            TextView name;
        }
    }

    AdRequest adRequest;
    InterstitialAd interstitialAd;
}
