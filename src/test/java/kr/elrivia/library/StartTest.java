package kr.elrivia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppHost {
    @Test
    public void startReportsToServerAndOpensLoginOrMainOrPermissionGuide() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // The start count rises once per launch, which shows that each start reports to the
        // server.
        assertTrue(launch() instanceof LoginPage);
        assertEquals(1, server.starts());

        saveUser("reader1", "pass&1234", "김독서");
        assertTrue(launch() instanceof Main);
        assertEquals(2, server.starts());

        shadowOf((Application) app).denyPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // With the phone-number permission denied, StartBg must hand over to the permission guide
        // and finish itself.
        StartBg start = Robolectric.buildActivity(StartBg.class).setup().get();
        settle();
        assertEquals(PermissionGuidePopup.class.getName(),
                shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void silentServerDoesNotHoldTheStartScreen() throws Exception {
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // A socket with a backlog of one accepts connections but never replies, so the app's start
        // request just waits.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            app.GLOBAL_LIBRARY_URL = "http://127.0.0.1:" + silent.getLocalPort();
            Robolectric.buildActivity(StartBg.class).setup();
            long begun = System.currentTimeMillis();
            // The main looper is idled for one second of simulated time. Taking less than five
            // seconds of wall time shows that the start screen did not block on the reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(System.currentTimeMillis() - begun < 5000);
        }
        // No user is saved, so once the start is allowed to go on it must lead to LoginPage.
        settle();
        assertEquals(LoginPage.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }
}
