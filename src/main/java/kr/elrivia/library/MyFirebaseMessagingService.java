/*
 * Turns incoming Firebase data messages into system notifications that open MyPushList.
 * onMessageReceived reads "title" and "body" from the data payload. sendNotification builds an
 * intent that carries the stored "msgURL" as jsonUrl. On Android O and later it makes sure the
 * channel exists, then posts with id 0, so each new push replaces the previous one.
 */
package kr.elrivia.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

//리시버 푸시 메시지 처리용 클래스
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 푸시 데이터 가져오기
        Map<String, String> data = remoteMessage.getData();
        // A key that is missing from the payload yields null, and the notification then shows no
        // title or text.
        String title = data.get("title");
        String contents = data.get("body");

        // 푸시 보내기
        sendNotification(title, contents);
    }

    private void sendNotification(String title, String contents) {
        // FLAG_ACTIVITY_CLEAR_TOP 플래그는 호출되는 액티비티가 태스크에 이미 존재하면 그 위의 액티비티들을 스택 상에서 제거하고, 액티비티를 앞으로 보낸다.
        Intent intent = new Intent(this, MyPushList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The list URL comes from the "msgURL" shared preference at notification time; MyPushList
        // builds its request from this extra.
        intent.putExtra("jsonUrl", new SharedPreference().getSharedPreference(this, "msgURL"));
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling createNotificationChannel again with an existing id does not create a second
            // channel, so this runs on every message.
            NotificationChannel mChannel = new NotificationChannel("channel-01", "도서관 알림메시지", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The current time in milliseconds cast to int gives the request code. FLAG_UPDATE_CURRENT
        // refreshes the extras if a matching PendingIntent already exists.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder build = new Notification.Builder(this, "channel-01");
            build.setContentTitle(title).setContentText(contents).setAutoCancel(true).setSmallIcon(R.mipmap.icon).setContentIntent(pendingIntent);
            // The fixed id 0 means a new notification replaces the one already shown.
            notificationManager.notify(0, build.build());
        } else {
            // Before Android O no channel is needed, so the builder takes only the context.
            Notification.Builder notificationBuilder = new Notification.Builder(this);
            notificationBuilder.setContentTitle(title).setContentText(contents).setAutoCancel(true).setSmallIcon(R.mipmap.icon).setContentIntent(pendingIntent);
            notificationManager.notify(0, notificationBuilder.build());
        }

    }
}
