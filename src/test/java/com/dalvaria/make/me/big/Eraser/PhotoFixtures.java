/*
 * Gives the tests one shared path to an open eraser. photo draws three vertical colour bands,
 * write stores them as a temporary PNG, and start passes that file's URI as the "ImageUri" extra
 * that EraserActivity reads. stroke and pixel then touch the view and read back its result in the
 * same coordinates.
 */
package com.dalvaria.make.me.big.Eraser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes test photos and starts the eraser on them as MainActivity does. On the default test
 * screen (320x470) the canvas is 320x280, so a 320x280 photo fills it and its pixels stand at
 * the same place in the view.
 */
public final class PhotoFixtures {
    /**
     * ARGB colours: RED and NEAR_RED differ only in green, by 40, while BLUE differs from RED by
     * 200 in both red and blue.
     */
    public static final int RED = 0xFFC80000, NEAR_RED = 0xFFC82800, BLUE = 0xFF0000C8;

    /** Left of x 100 red, to x 160 near red, then blue. */
    public static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(320, 280, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 280; y++) {
                bitmap.setPixel(x, y, x < 100 ? RED : x < 160 ? NEAR_RED : BLUE);
            }
        }
        // opaque, as a camera photo decodes
        bitmap.setHasAlpha(false);
        return bitmap;
    }

    public static File write(Bitmap bitmap) throws IOException {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps every pixel exactly, so the band colours survive the round trip.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static ActivityController<EraserActivity> start(File file) {
        Intent intent = new Intent().putExtra("ImageUri", Uri.fromFile(file).toString());
        // setup runs create, start and resume, so the view is laid out and ready for touches.
        return Robolectric.buildActivity(EraserActivity.class, intent).setup();
    }

    public static EraserActivity startOnPhoto() throws IOException {
        return start(write(photo())).get();
    }

    /** A finger stroke from the first point to the second, in view pixels. */
    public static void stroke(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        // All three events share one time. A stroke with equal points is a tap made of one down,
        // one move and one up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    public static int pixel(EraserActivity activity, int x, int y) {
        // getResultBitmap returns null once every pixel is clear, so this can't be used after a
        // full erase.
        return activity.eraserView.getResultBitmap().getPixel(x, y);
    }

    private PhotoFixtures() {
    }
}
