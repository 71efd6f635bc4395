/*
 * Runs the app's launcher activity once under Robolectric, as a single JUnit test, against a
 * locally started stub server. The server has to start first, because its port goes into the two
 * system properties the app reads before the activity is built. Passing 0 lets the system pick
 * that port. After setup, the decor view is walked depth-first for texts and then drawn into a
 * bitmap of its laid-out size.
 */
package bel.cankayabelediyesi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import municipality.server.MunicipalityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part under Robolectric. It starts the server replacement (stubs/server)
 * and points the app at it, launches the activity that the manifest names as launcher, prints the
 * texts on its screen and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MunicipalityServer server = MunicipalityServer.start(0, Paths.get("stubs/server/data"));
        // Both properties must be set before buildActivity below, since the app takes its server
        // and image addresses from them.
        System.setProperty("bel.cankayabelediyesi.baseUrl", "http://127.0.0.1:" + server.port() + "/");
        System.setProperty("bel.cankayabelediyesi.etkinlikResimUrl", "http://127.0.0.1:" + server.port() + "/");
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent rather than being named here.
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Started " + launcher.getSimpleName() + ":");
        printTexts(decor);
        // Width and height come from the layout done by setup(). A zero size would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }

    private static void printTexts(View view) {
        // Buttons and edit fields are TextView subclasses, so their non-empty visible text is
        // printed too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Every child is visited, including children of hidden groups, because visibility is
        // checked only on each TextView itself.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
