/*
 * Runs the app's real start path end to end and records each screen: the manifest's launcher, the
 * login screen it starts, then the home screen after signing in. Each screen goes through show,
 * which lays the decor view out at a fixed 480 by 800, prints its visible texts through print and
 * writes a PNG under target/. Robolectric starts no activity by itself, so each next screen is the
 * next started Intent taken from the application's shadow and built by the test. NATIVE graphics
 * mode gives the Bitmap the views' drawing.
 */
package com.pelsazo.zzb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: does the host's part. Starts the stand-in server on 127.0.0.1, points the app
 * at it, launches the manifest's launcher activity with the real Application, prints the texts of
 * the screen it opens (the login screen) and saves target/start-login.png; then signs in as the
 * stand-in's user alice / acme / secret1 and does the same for the home screen (target/start-home.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + Host.pointAtStandIn());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Host.allowAtStart();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is found by name from the launch intent, so the example follows
        // whatever the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        show(welcome, "start-welcome");

        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it found; getNextStartedActivity also takes it
        // off the queue.
        Host.waitFor("the next screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Activity login = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        show(login, "start-login");

        ((EditText) login.findViewById(R.id.username)).setText("alice");
        ((EditText) login.findViewById(R.id.company)).setText("acme");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        // The login finishing is the signal that sign-in succeeded.
        Host.waitFor("the login", login::isFinishing);
        // Hands the login's result back to the launcher as the system does for a
        // started-for-result activity; the launcher then starts the home screen.
        shadowOf(welcome).receiveResult(next[0], shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Host.waitFor("the home screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Activity home = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        // Waits for a row of the server's feed to be on screen so the saved picture shows loaded
        // data.
        Host.waitFor("the home data", () -> HomeScreenTest.findText(home.getWindow().getDecorView(), "拜访 远航贸易") != null);
        show(home, "start-home");
    }

    private static void show(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        // Exact measure specs fix the size at 480 by 800 whatever display Robolectric sets up,
        // matching the bitmap.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        System.out.println("== " + a.getClass().getSimpleName());
        print(v);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The relative path resolves against the working directory; target/ must exist or
        // FileOutputStream throws.
        try (FileOutputStream o = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("saved target/" + name + ".png");
    }

    private static void print(View v) {
        // Views not VISIBLE are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in brackets, e.g. an empty field hinted "Password"
            // prints "[Password]"; with neither, nothing prints.
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!s.isEmpty()) System.out.println("  " + s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
