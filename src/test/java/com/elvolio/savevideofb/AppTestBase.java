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

    protected static File media;
    protected static LinkServiceStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            media = Files.createTempDirectory("link-service").toFile();
            server = LinkServiceStub.start(media, 0);
            System.setProperty("link_service_url", server.getBaseUrl());
            System.setProperty("facebook_url", server.getBaseUrl() + "/facebook.html");
            System.setProperty("store_url", server.getBaseUrl() + "/store/");
        }
    }

    @After
    public void resetSingletons() throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        VideoRepository.setInstance(null);
        Field db = UserDataRoomDB.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        FileUtils.setSavePath(null);
        FileUtils.setRootPath(null);
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Writes a file of the given size into the stand-in server's folder. */
    protected static File serve(String name, int size) throws Exception {
        File file = new File(media, name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + name.length());
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The activity Android starts from the launcher icon: the manifest's MAIN / LAUNCHER one. */
    @SuppressWarnings("unchecked")
    protected static ActivityController<Activity> launch() throws ClassNotFoundException {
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
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The next activity the given one started, created the way Android would. */
    protected static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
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
