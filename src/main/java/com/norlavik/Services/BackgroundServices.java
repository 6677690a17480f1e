package com.norlavik.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavik.Fragment.ChatRoomFragment;
import com.norlavik.MainActivity;
import com.norlavik.utils.Constants;
import com.norlavik.utils.Utils;

/**
 * Handles a push message, which arrives as this service's start intent with the message's type
 * ("1" notification, "2" chat, "3" personal message), title and text as extras. A chat message
 * while the chat is showing reloads the chat through the "ChatRefresh" broadcast. Any other
 * message is kept in typeOfNotification and posted as a notification whose tap opens MainActivity,
 * which then shows that screen. Started without a message, it does nothing.
 */
public class BackgroundServices extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type = intent == null ? null : intent.getStringExtra("type");
        if (type != null) {
            if (type.equals("2") && !ChatRoomFragment.checkNotification) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ChatRefresh"));
            } else {
                Utils.setPref(Constants.typeOfNotification, type, getApplicationContext());
                showNotification(intent.getStringExtra(Constants.title), intent.getStringExtra(Constants.message));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(String title, String message) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("messages", "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(1, new NotificationCompat.Builder(this, "messages")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
