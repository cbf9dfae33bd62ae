package com.cylerix.merchant_facing.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the Android host's part under Robolectric. The application and the launcher
 * activity come from the manifest, the BluetoothServer service is created and its binder handed to
 * bindService, and each activity the app starts is started in turn. Prints what the screen shows
 * and, with Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE, x86-64 only), saves it
 * to target/screen.png. Run with {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartApp {

    /** The paired tablet whose service the last start() bound. */
    public static PairedTablet tablet;

    /** Starts the app as Android would and returns the activity on screen. */
    public static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        tablet = PairedTablet.bind();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    @Test
    public void run() throws Exception {
        Activity activity = start();
        View root = activity.getWindow().getDecorView();
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        print(root);
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        if (!view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
