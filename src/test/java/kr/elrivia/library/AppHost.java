package kr.elrivia.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import libraryserver.LibraryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The app in its host (Robolectric) against the library server's stand-in: the steps RunApp and the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected LibraryServer server;
    protected LibtechGlobal app;

    @Before
    public void startServer() throws Exception {
        server = new LibraryServer(new File("stubs/library-data.json"));
        app = (LibtechGlobal) RuntimeEnvironment.getApplication();
        app.GLOBAL_LIBRARY_URL = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Saves a user as Login saves it: the id and password Sponge-encoded. */
    protected void saveUser(String id, String password, String name) {
        LCCommon LC = new LCCommon();
        LC.LocalFileSave(Robolectric.buildActivity(Activity.class).get(), LC.GetSpongeEncryptString(id),
                LC.GetSpongeEncryptString(password), name, "01012345678", "정회원");
    }

    /** The message of the dialog shown last. */
    protected static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog shown last and lets the app settle. */
    protected static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    /** Starts the manifest's launcher activity and follows every activity it opens. */
    protected Activity launch() {
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the activity of the intent, lets the app settle, then opens whatever it started in turn. */
    protected Activity follow(Intent intent) {
        Activity screen = null;
        while (intent != null && intent.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            settle();
            intent = shadowOf((Application) app).getNextStartedActivity();
        }
        return screen;
    }

    /** Runs the main looper until no app code runs on another thread and nothing has been posted for a while (10 s at most). */
    protected static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 15 && System.currentTimeMillis() < end; ) {
            if (!main.getNextScheduledTaskTime().isZero()) {
                quiet = 0;
                main.runToEndOfTasks();
            } else if (appWorking()) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("kr.elrivia.library.") || frame.getClassName().equals("com.bumptech.glide.load.engine.EngineRunnable")) return true;
            }
        }
        return false;
    }

    /** The activity and the texts a user sees on it, the open dialog's among them. */
    protected static String describe(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return "Screen: " + screen.getClass().getSimpleName() + "\n  " + String.join("\n  ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        else if (view instanceof TextView && ((TextView) view).getHint() != null) texts.add("(" + ((TextView) view).getHint() + ")");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
