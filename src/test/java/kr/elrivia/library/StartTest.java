package kr.elrivia.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppHost {
    @Test
    public void startReportsToServerAndOpensLoginOrMainOrPermissionGuide() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        assertTrue(launch() instanceof LoginPage);
        assertEquals(1, server.starts());

        saveUser("reader1", "pass&1234", "김독서");
        assertTrue(launch() instanceof Main);
        assertEquals(2, server.starts());

        shadowOf((Application) app).denyPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        StartBg start = Robolectric.buildActivity(StartBg.class).setup().get();
        settle();
        assertEquals(PermissionGuidePopup.class.getName(),
                shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
