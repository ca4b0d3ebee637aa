package iq.alkafeel.smartschools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start run (see README), not a test: starts the replacement school server, points the
 * app at it and starts the app from its launcher, LockActivity, under Robolectric as Android would.
 * With -Dlogin=CODE that code is typed into the login form. The screen reached is drawn to
 * target/screen.png and its texts are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void run() throws Exception {
        Activity activity = launch();
        String code = System.getProperty("login");
        // The code is typed only if the launch stopped at the splash screen; when it went past it,
        // the code is ignored.
        if (code != null && activity instanceof SplashActivity) activity = login(activity, code);
        // Lets the app's background work run for a second before the screen is captured.
        pump(1000);

        View screen = activity.getWindow().getDecorView();
        settle(screen);
        // Drawn at the decor view's laid-out size; NATIVE graphics mode is what makes the drawn
        // pixels real.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so it resolves against the working directory, which must already hold a
        // target folder.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName() + " (picture: target/screen.png)");
        for (String text : texts(activity)) System.out.println("  " + text);
    }

    /** Ends the entry animations of lists, which would start at the first drawn frame. */
    private static void settle(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) settle(((ViewGroup) view).getChildAt(i));
        }
    }
}
