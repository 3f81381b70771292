package com.zallemex.story;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the manifest's LAUNCHER activity against the API stand-in server, follows
 * each activity the app starts, saves a PNG of each screen under target/screens (-Dscreens.dir)
 * and prints each screen's class and visible texts, and those of a dialog shown over it. Where a
 * new user taps to go on (the guide's enter button, an age choice) it taps the same.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandIn.server();
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = StandIn.launch();
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        for (int step = 1; activity != null && step <= 8; step++) {
            StandIn.settle(3000);
            show(activity, new File(dir, step + "-" + activity.getClass().getSimpleName() + ".png"));
            tapOn(activity);
            activity = StandIn.awaitStartedActivity(5000);
        }
    }

    /** What a new user taps to go on from a screen that waits for them. */
    private static void tapOn(Activity activity) {
        for (String id : new String[]{"btn_enter", "parent_age_select_3"}) {
            View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
            if (view != null && view.isShown()) {
                System.out.println("  tap: " + id);
                view.performClick();
                return;
            }
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        draw(activity.getWindow().getDecorView(), png, activity.getClass().getName());
        // a dialog over the screen (the upgrade check's, ...) is drawn and read on its own
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow().getDecorView(), new File(png.getPath().replace(".png", "-dialog.png")),
                    "  dialog " + dialog.getClass().getName());
        }
    }

    private static void draw(View decor, File png, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + "  (" + png + ")");
        System.out.println("  " + String.join(" | ", StandIn.texts(decor)));
    }
}
