/*
 * Runs as a JUnit test that captures screens rather than asserting anything. It starts
 * MainActivity with a launcher intent, saves its window, and stops there unless the photo system
 * property names a file. With a file, it replays the pick as a picker result, starts
 * EraserActivity from the intent that follows, and saves the eraser and its help dialog. When the
 * eraser gives up instead, it passes the eraser's result back and prints the main screen's toast.
 */
package com.dalvaria.make.me.big;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.dalvaria.make.me.big.Activity.MainActivity;
import com.dalvaria.make.me.big.Eraser.EraserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app with Robolectric as the Android host, on a phone-sized screen:
 * mvn -B test -Dtest=AppStart -Dphoto=path/to/photo.jpg
 * It launches MainActivity as the launcher does and, given a photo, answers the photo request with
 * it, so that the eraser opens on it. Each screen reached is written to target/ as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        screenshot(main.getWindow(), "main");
        String photo = System.getProperty("photo");
        if (photo == null || photo.isEmpty()) {
            return;
        }

        main.findViewById(R.id.pickButton).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(photo).getAbsoluteFile())));
        Intent erase = shadowOf(main).getNextStartedActivityForResult().intent;
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, erase).setup().get();
        if (eraser.isFinishing()) {
            // the eraser couldn't load the photo: its result goes back to the main screen
            shadowOf(main).receiveResult(erase, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
            System.out.println("Main screen says: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        screenshot(eraser.getWindow(), "eraser");
        // The latest dialog is the help that the eraser shows on its first start.
        screenshot(ShadowDialog.getLatestDialog().getWindow(), "eraser-help");
    }

    private static void screenshot(Window window, String name) throws IOException {
        View view = window.getDecorView();
        // Draws the decor view, which holds the whole window, into a new bitmap at its laid-out
        // size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Written under target/ in the working directory; the quality of 100 has no effect on PNG,
        // which is lossless.
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
