package com.elvolio.savevideofb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elvolio.savevideofb.view.activity.MainActivity;
import com.elvolio.savevideofb.view.activity.TipActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would (the manifest's launcher activity) and lets it run its own flow,
 * printing each screen's text and drawing it to target/screens/. Not part of the test run:
 * mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        Activity splash = launch().get();
        show(splash);
        // 4 s of looper clock lets the splash screen's timed step start TipActivity.
        idleFor(4000);
        TipActivity tips = next(splash, TipActivity.class).get();
        show(tips);
        // Three Next clicks page through the tips, and the last one starts MainActivity.
        for (int page = 0; page < 3; page++) {
            tips.findViewById(ViewIds.btnNext).performClick();
        }
        MainActivity main = next(tips, MainActivity.class).get();
        idleFor(1000);
        show(main);
    }

    private static void show(Activity activity) throws Exception {
        // This gives about 0.5 s of real time in all.
        for (int i = 0; i < 50; i++) { // the images load on background threads: let them arrive
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + texts(root));
        File dir = new File("target/screens");
        dir.mkdirs();
        try {
            // This throws if the root has no size yet or native graphics fail to load. The error
            // is printed so the screen text still comes out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (RuntimeException | LinkageError e) {
            System.out.println("(no picture: " + e + ")");
        }
    }
}
