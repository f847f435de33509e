/*
 * Runs the app once outside a test suite. main starts the stub server on port 8765 and runs Driver
 * through JUnitCore, since that runner is what builds the Robolectric sandbox. It then prints the
 * trace of any failure, stops the server, and exits with 0 only on success. Driver builds
 * SplashActivity, advances the main looper one second, and builds TopActivity from the intent the
 * splash started. It prints the visible texts of Top's view tree and renders the decor view into a
 * 1080 by 1920 PNG.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import net.obdefen.stubserver.StubServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: starts the replacement server and the app from SplashActivity under Robolectric
 * (which builds its sandbox only through its JUnit runner), prints what Top shows and writes
 * a screenshot to target/top.png.
 */
public class StartApp {
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Driver {
        @org.junit.Test
        public void run() throws Exception {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // One second of looper time lets the work the splash posted for that span run,
            // including starting the next activity.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TopActivity top = Robolectric.buildActivity(TopActivity.class,
                    Shadows.shadowOf(splash).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            View root = top.getWindow().getDecorView();
            System.out.println("screen: " + top.getClass().getSimpleName() + ", title: " + top.getTitle());
            print(root);
            // Nothing gives the decor view a window size here, so it is measured and laid out at
            // exactly 1080 by 1920 before it is drawn.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the target directory must already
            // exist for the stream to open.
            try (FileOutputStream out = new FileOutputStream("target/top.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/top.png");
        }

        private void print(View view) {
            // A hidden view is skipped along with all its children, whether it is INVISIBLE or
            // GONE.
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void main(String[] args) {
        StubServer server = StubServer.start(8765);
        Result r = JUnitCore.runClasses(Driver.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The server is stopped before System.exit, because the JVM ends there.
        server.stop();
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
