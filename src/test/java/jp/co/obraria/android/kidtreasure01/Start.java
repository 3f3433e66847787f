/*
 * Resolves the launcher activity from the package manager with the same launcher intent a device
 * uses, then builds it through create, start and resume. It polls until MainActivity reports
 * loading done, then logs each fragment and pops the banner when present. It walks the view tree
 * printing texts and ids, and draws the decor view into a PNG. The casts need the launcher
 * activity to be MainActivity.
 */
package jp.co.obraria.android.kidtreasure01;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.co.obraria.android.kidtreasure01.gui.MainActivity;

/**
 * The start command (README), not part of the test run: mvn -B test -Dtest=Start.
 * Starts the API and web stand-in, launches the app as the launcher does, lets the stage list and
 * banner requests finish, closes the banner screen shown over the top screen, prints what the top
 * screen shows and writes target/top-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The first match is taken; with no launcher activity, get(0) throws.
        String name = context.getPackageManager().queryIntentActivities(launcher, 0)
                .get(0).activityInfo.name;
        // setClassName puts the resolved component into the intent, so the activity receives the
        // intent the launcher would send.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                launcher.setClassName(context, name)).setup().get();
        waitFor(((MainActivity) activity)::isInitDone);

        System.out.println("== " + name + (((MainActivity) activity).isInitDone()
                ? ": stage list and banners loaded" : ": loading did not finish"));
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            System.out.println("fragment " + f.getClass().getSimpleName() + " tag=" + f.getTag()
                    + (f.isVisible() ? "" : " (not visible)"));
        }
        if (activity.getFragmentManager().findFragmentByTag("banner") != null) {
            // The banner screen opens over the top screen after loading: close it as back does on a
            // device (Robolectric's back press finishes the activity instead).
            System.out.println("closing the banner screen");
            // Pops at once, so the view tree printed next no longer holds the banner.
            activity.getFragmentManager().popBackStackImmediate();
        }
        View decor = activity.getWindow().getDecorView();
        print(decor, "");

        // Sized from the decor view that setup laid out; native graphics mode makes draw put real
        // pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/top-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/top-screen.png (" + decor.getWidth() + "x" + decor.getHeight() + ")");
    }

    private static void print(View v, String indent) {
        // GONE and INVISIBLE views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
        } else if (v.getId() != View.NO_ID && v.getId() != android.R.id.content) {
            System.out.println(indent + v.getClass().getSimpleName() + " "
                    + v.getResources().getResourceEntryName(v.getId()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Indentation deepens only under views that have an id, so wrappers without one
                // add no level.
                print(((ViewGroup) v).getChildAt(i), indent + (v.getId() != View.NO_ID ? "  " : ""));
            }
        }
    }
}
