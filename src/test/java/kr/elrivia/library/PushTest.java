/*
 * Checks push registration through Login.PushService, the message list screen and the handling of
 * an incoming Firebase message, all against the test library server. Registration outcomes are
 * read from the last line logged under the tag "tag", and screens are opened with follow so their
 * loads finish first.
 */
package kr.elrivia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppHost {
    private String lastLog() {
        // Reads the message of the last log entry tagged "tag"; with none logged it throws instead
        // of returning.
        return ShadowLog.getLogsForTag("tag").get(ShadowLog.getLogsForTag("tag").size() - 1).msg;
    }

    @Test
    public void registrationPostsTokenAndCancelClearsIt() {
        saveUser("reader1", "pass&1234", "김독서");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        new Login().PushService(activity, true);
        settle();
        // The server must hold exactly the token Firebase reports for this app instance.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), server.token("reader1"));
        assertEquals("메시지 서비스 등록 성공", lastLog());
        new Login().PushService(activity, false);
        settle();
        // Cancelling removes the token and logs the same success text.
        assertNull(server.token("reader1"));
        assertEquals("메시지 서비스 등록 성공", lastLog());
    }

    @Test
    public void unknownUserOrNoServerFails() {
        // A user the server does not know gets a failure log.
        saveUser("ghost", "none", "유령");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        new Login().PushService(activity, true);
        settle();
        assertEquals("메시지 서비스 등록 실패", lastLog());
        server.stop();
        // Clearing the log makes the next assertion see only what the second attempt logged.
        ShadowLog.clear();
        new Login().PushService(activity, true);
        settle();
        assertEquals("메시지 서비스 등록 실패", lastLog());
    }

    private MyPushList messages() {
        // Opens the message list with the same placeholder URL the main menu passes.
        return (MyPushList) follow(new Intent(app, MyPushList.class).putExtra("jsonUrl", "/Push/MyPushList?userid=@1"));
    }

    @Test
    public void messageListShowsTheUsersMessages() {
        saveUser("reader1", "pass&1234", "김독서");
        MyPushList list = messages();
        ListView rows = list.findViewById(android.R.id.list);
        // reader1 has two messages; the first row shows date, title and body from the server.
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("2024-12-01 10:30", ((TextView) row.findViewById(R.id.text_pushDate)).getText().toString());
        assertEquals("반납 예정 안내", ((TextView) row.findViewById(R.id.text_pushtitle)).getText().toString());
        assertEquals("대출하신 도서의 반납일이 3일 남았습니다.", ((TextView) row.findViewById(R.id.text_pushmessage)).getText().toString());
        list.findViewById(R.id.homeBtn).performClick();
        // The home button finishes the list.
        assertTrue(list.isFinishing());

        saveUser("reader2", "book5678", "이열람");
        rows = messages().findViewById(android.R.id.list);
        // After saving reader2 the list shows that user's single message, so it follows whichever
        // user is saved.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("희망도서 입고", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_pushtitle)).getText().toString());
    }

    @Test
    public void messageListWithoutNetworkShowsToast() {
        saveUser("reader1", "pass&1234", "김독서");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MyPushList list = messages();
        // This screen's no-network toast differs from the main screen's, and no adapter is set.
        assertEquals("WiFi망 또는 3G, LTE 연결 상태를 확인해 주세요", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) list.findViewById(android.R.id.list)).getAdapter());
    }

    @Test
    public void incomingMessagePostsNotificationOpeningMessageList() {
        saveUser("reader1", "pass&1234", "김독서");
        follow(new Intent(app, Main.class));
        Map<String, String> data = new HashMap<>();
        data.put("title", "예약 도서 도착");
        data.put("body", "예약하신 도서가 도착했습니다.");
        // Feeds a data-only message with a title and body straight to the service.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("예약 도서 도착", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("예약하신 도서가 도착했습니다.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification uses channel-01, and a notification channel exists.
        assertEquals("channel-01", notification.getChannelId());
        assertFalse(manager.getNotificationChannels().isEmpty());
        // Following the notification's content intent opens the message list with the user's
        // messages.
        ListView rows = follow(shadowOf(notification.contentIntent).getSavedIntent()).findViewById(android.R.id.list);
        assertEquals("반납 예정 안내", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_pushtitle)).getText().toString());
    }
}
