/*
 * Reacts to a broadcast by reading two flags from the SettingPreference store. If check_box is
 * set, it starts the FlyBitch service and LockScreenService. If Pin_on_status is set, it posts an
 * ongoing notification that opens MainActivity when tapped.
 */
package com.talrono.lock.screen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.talrono.app.lover.lockscreen.R;
import com.talrono.lockscreencore.FlyBitch;
import com.talrono.lockscreencore.MainActivity;

public class BootComRece extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isStartService = context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).getBoolean("check_box", false);
        if(isStartService){
            Intent alarm = new Intent(context, FlyBitch.class);
            context.startService(alarm);
            Intent lock = new Intent(context, LockScreenService.class);
            context.startService(lock);
        }
        boolean updateStatus = context.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).getBoolean("Pin_on_status", false);
        if(updateStatus){
            Intent intent2 = new Intent(context.getApplicationContext(), MainActivity.class);
            // FLAG_UPDATE_CURRENT with the fixed request code 62 reuses one PendingIntent across
            // broadcasts instead of making a new one each time.
            PendingIntent pIntent = PendingIntent.getActivity(context.getApplicationContext(), 62, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context.getApplicationContext())
                            .setSmallIcon(R.drawable.ic_launcher);
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setContentText(context.getString(R.string.notification_message));
            // Ongoing and not auto-cancelled, so tapping or swiping does not remove it.
            mBuilder.setAutoCancel(false).setOngoing(true).setContentIntent(pIntent);
            NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 2711 makes each new broadcast replace the earlier notification
                // rather than add another.
                mNotificationManager.notify(2711, mBuilder.build());
        }
    }
}
