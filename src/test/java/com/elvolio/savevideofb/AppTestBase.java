package com.elvolio.savevideofb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import com.elvolio.savevideofb.database.UserDataRoomDB;
import com.elvolio.savevideofb.database.repository.VideoRepository;
import com.elvolio.savevideofb.util.FileUtils;
import com.elvolio.savevideofb.util.MediaStoreHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import linkservice.LinkServiceStub;

/** Starts the link-service stand-in once, points the app's server settings at it, and resets the app's singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The folder the server serves from. serve() writes into it.
     */
    protected static File media;
    protected static String baseUrl;

    /** One server for the whole run (test classes may load in other class loaders: the JVM's properties hold it). */
    @BeforeClass
    public static void startServer() throws Exception {
        // The folder property is set last, so a failure while starting leaves it unset and the
        // next test class tries again.
        if (System.getProperty("link_service_folder") == null) {
            File folder = Files.createTempDirectory("link-service").toFile();
            String url = LinkServiceStub.start(folder, 0).getBaseUrl();
            System.setProperty("link_service_url", url);
            System.setProperty("facebook_url", url + "/facebook.html");
            System.setProperty("store_url", url + "/store/");
            System.setProperty("link_service_folder", folder.getPath());
        }
        media = new File(System.getProperty("link_service_folder"));
        baseUrl = System.getProperty("link_service_url");
    }

    /**
     * Statics outlive a test within the JVM, and each would keep the finished test's application,
     * database and paths. Shown dialogs are dismissed so none carries into the next test.
     */
    @After
    public void resetSingletons() throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        VideoRepository.setInstance(null);
        // The database instance is cleared by reflection. Renaming the field makes every test fail
        // with NoSuchFieldException.
        Field db = UserDataRoomDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        FileUtils.setSavePath(null);
        FileUtils.setRootPath(null);
        MediaStoreHelper.Companion.clearInstance();
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Writes a file of the given size into the stand-in server's folder. */
    protected static File serve(String name, int size) throws Exception {
        File file = new File(media, name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Bytes vary with position and name, so a shifted, cut or mixed-up copy fails a byte
            // compare. For "clip5.mp4" (length 9) the bytes start 9, 40, 71, wrapping modulo 256.
            bytes[i] = (byte) (i * 31 + name.length());
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The activity Android starts from the launcher icon: the manifest's MAIN / LAUNCHER one. */
    @SuppressWarnings("unchecked")
    protected static ActivityController<Activity> launch() throws ClassNotFoundException {
        // This is null if the manifest declares no launcher activity, and the next line then fails
        // with a NullPointerException.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Runs the main looper for the given time, as the clock would move. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (network, database) finish while the main looper runs, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This waits at most 1000 rounds of 10 ms, about 10 s of real time. The looper runs
        // between checks so main-thread callbacks can change the condition.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that became true in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The next activity the given one started, created the way Android would. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // This takes the intent off the queue, so a second call returns the activity started after
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Every text on screen, in layout order. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // Each text ends in a newline, so tests can match a label and the size below it, as
            // "Download SD\n0.02 MB". Only the TextView's own visibility is checked, so a visible
            // child of a hidden group still counts.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
