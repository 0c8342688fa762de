/*
 * Drives EraserView through the activity's buttons and synthetic touches on the 320x280 fixture
 * photo, whose red, near red and blue bands let each check tell erased pixels from untouched ones.
 * It covers brush strokes and their width, magic remove and restore with threshold reruns,
 * position moves, mirroring, undo and redo, reset, and saving.
 */
package com.dalvaria.make.me.big.Eraser;

import static com.dalvaria.make.me.big.Eraser.PhotoFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import com.dalvaria.make.me.big.Activity.MainActivity;
import com.dalvaria.make.me.big.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EraserViewTest {

    /**
     * Sets the bar, then calls its stop-tracking callback directly; this is the point at which the
     * tests expect the new threshold to apply and the last tap to rerun.
     */
    private static void releaseSeekBar(EraserActivity activity, int progress) {
        activity.magicSeekBar.setProgress(progress);
        shadowOf(activity.magicSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.magicSeekBar);
    }

    @Test
    public void eraseAndUneraseChangeOnlyPixelsUnderTheStroke() throws Exception {
        EraserActivity activity = startOnPhoto();
        activity.eraseButton.performClick();
        stroke(activity.eraserView, 20, 140, 60, 140);
        // x 40 lies on the stroke from 20 to 60. A point 30 pixels above it stays red, and the
        // blue band is untouched.
        assertEquals(0, Color.alpha(pixel(activity, 40, 140)));
        assertEquals(RED, pixel(activity, 40, 110));
        assertEquals(BLUE, pixel(activity, 200, 140));

        activity.uneraseSubButton.performClick();
        stroke(activity.eraserView, 20, 140, 30, 140);
        // Unerase brings back the photo's red at 25, while 55, off the shorter stroke, stays
        // erased.
        assertEquals(RED, pixel(activity, 25, 140));
        assertEquals(0, Color.alpha(pixel(activity, 55, 140)));
    }

    @Test
    public void biggerBrushErasesWiderStroke() throws Exception {
        EraserActivity activity = startOnPhoto();
        activity.brushSize4Button.performClick();
        stroke(activity.eraserView, 20, 140, 60, 140);
        // With the larger brush a point 40 pixels from the stroke is erased, but one 55 pixels
        // away is not.
        assertEquals(0, Color.alpha(pixel(activity, 40, 100)));
        assertEquals(RED, pixel(activity, 40, 85));
    }

    @Test
    public void magicRemoveRestoreAndThresholdRerun() throws Exception {
        EraserActivity activity = startOnPhoto();
        activity.magicButton.performClick();
        // 50 gives a tolerance of 127.
        releaseSeekBar(activity, 50);
        assertEquals(RED, pixel(activity, 50, 140));

        stroke(activity.eraserView, 50, 140, 50, 140);
        // The fill from red at 50 reaches near red at 120, which is 40 apart in green, but stops
        // at blue, which is 200 apart.
        assertEquals(0, Color.alpha(pixel(activity, 50, 140)));
        assertEquals(0, Color.alpha(pixel(activity, 120, 140)));
        assertEquals(BLUE, pixel(activity, 200, 140));
        releaseSeekBar(activity, 0);
        // The rerun at 0 starts from the pre-tap copy, so only exact red is cleared and the near
        // red at 120 returns.
        assertEquals(0, Color.alpha(pixel(activity, 50, 140)));
        assertEquals(NEAR_RED, pixel(activity, 120, 140));

        activity.magicRestoreButton.performClick();
        stroke(activity.eraserView, 50, 140, 50, 140);
        // Restore fills the same red region back from the photo.
        assertEquals(RED, pixel(activity, 50, 140));
    }

    @Test
    public void dragInPositionModeMovesWhatTheFingerErases() throws Exception {
        EraserActivity activity = startOnPhoto();
        activity.positionButton.performClick();
        // A 30-pixel drag to the right; the erase tap at view x 100 then lands on photo x 70,
        // which is red, while photo x 100, near red, is untouched.
        stroke(activity.eraserView, 100, 100, 130, 100);
        activity.eraseButton.performClick();
        stroke(activity.eraserView, 100, 140, 100, 140);
        assertEquals(0, Color.alpha(pixel(activity, 70, 140)));
        assertEquals(NEAR_RED, pixel(activity, 100, 140));
    }

    @Test
    public void mirrorFlipsPhotoEditsAndHistory() throws Exception {
        EraserActivity activity = startOnPhoto();
        stroke(activity.eraserView, 20, 140, 20, 140);
        activity.mirrorButton.performClick();
        // The erased dot at 20 is flipped to 299, and the blue from 299 moves to 20.
        assertEquals(0, Color.alpha(pixel(activity, 299, 140)));
        assertEquals(BLUE, pixel(activity, 20, 140));

        stroke(activity.eraserView, 20, 140, 20, 140);
        assertEquals(0, Color.alpha(pixel(activity, 20, 140)));
        activity.undoButton.performClick();
        assertEquals(BLUE, pixel(activity, 20, 140));
        activity.undoButton.performClick();
        // The second undo returns the pre-stroke state, which was flipped along with the rest of
        // the history, so red shows at 299.
        assertEquals(RED, pixel(activity, 299, 140));
    }

    @Test
    public void undoAndRedoFollowTheButtons() throws Exception {
        EraserActivity activity = startOnPhoto();
        stroke(activity.eraserView, 20, 140, 20, 140);
        assertTrue(activity.undoButton.isEnabled());

        activity.undoButton.performClick();
        assertEquals(RED, pixel(activity, 20, 140));
        // With the only step undone, undo is disabled and redo is enabled.
        assertFalse(activity.undoButton.isEnabled());
        assertTrue(activity.redoButton.isEnabled());
        activity.redoButton.performClick();
        assertEquals(0, Color.alpha(pixel(activity, 20, 140)));

        activity.undoButton.performClick();
        stroke(activity.eraserView, 200, 140, 200, 140);
        // A new stroke after an undo drops the redo step.
        assertFalse(activity.redoButton.isEnabled());
    }

    @Test
    public void resetAsksThenBringsThePhotoBack() throws Exception {
        EraserActivity activity = startOnPhoto();
        stroke(activity.eraserView, 20, 140, 20, 140);
        activity.resetButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertEquals(0, Color.alpha(pixel(activity, 20, 140)));

        activity.resetButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(RED, pixel(activity, 20, 140));
        // After reset the eraser view is still the layout's first child, and undo is disabled.
        assertSame(activity.eraserView, activity.mainLayout.getChildAt(0));
        assertFalse(activity.undoButton.isEnabled());
    }

    @Test
    public void nextSavesTheResultAndOpensMain() throws Exception {
        EraserActivity activity = startOnPhoto();
        stroke(activity.eraserView, 20, 140, 20, 140);
        activity.nextButton.performClick();

        // The erased pixel is still transparent in the file because the result was made to carry
        // alpha even though the photo decodes opaque.
        File file = new File(Environment.getExternalStorageDirectory(), "PhotoEraser.png");
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(0, Color.alpha(saved.getPixel(20, 140)));
        assertEquals(BLUE, saved.getPixel(200, 140));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the saved file's URI, which MainActivity shows on start.
        assertEquals(file.toURI().toString(), next.getStringExtra("ImageUri"));
    }

    @Test
    public void nothingToSaveWhenEveryPixelIsErased() throws Exception {
        EraserActivity activity = startOnPhoto();
        activity.magicButton.performClick();
        // 100 gives a tolerance of 255, so every pixel joins the fill and the whole result becomes
        // transparent; getResultBitmap then returns null.
        releaseSeekBar(activity, 100);
        stroke(activity.eraserView, 50, 140, 50, 140);
        activity.nextButton.performClick();
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
