package kr.elrivia.library;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;

/** Starts the app as its users do, against the library server's stand-in: {@code mvn -B -q test -Dtest=RunApp} prints the screen it ends on. */
public class RunApp extends AppHost {
    @Test
    public void start() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        System.out.println(describe(launch()));
        System.out.println("The library server's stand-in at " + app.GLOBAL_LIBRARY_URL + " counted " + server.starts() + " start(s).");
    }
}
