/*
 * Launches the app's launcher activity under Robolectric, prints the text of every Button in its
 * view tree, and saves a PNG of its rendered window. NATIVE graphics mode makes drawing produce
 * real pixels, so the picture shows the screen. The launcher is found from the package manager's
 * launch intent, so the activity class is never named in this code.
 */
package lansato.test_carpin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as the launcher would: prints the labels of the main
 * menu's buttons and saves a picture of its screen to target/main-activity.png. Not a test: run it
 * with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage returns null when no activity is declared as launcher, which
        // would make getComponent throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("lansato.test_carpin");
        // asSubclass throws a ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() runs the activity through resume so the decor view is laid out with a real width
        // and height for the bitmap.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getSimpleName() + ", buttons:");
        printButtons(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // try-with-resources closes the stream even if compress fails; FileOutputStream throws
        // FileNotFoundException when the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/main-activity.png");
    }

    /**
     * Depth-first in child order. A Button is printed and not searched further, and Buttons nested
     * at any depth inside other groups are found.
     */
    private static void printButtons(View view) {
        if (view instanceof Button) {
            System.out.println("  " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printButtons(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
