/*
 * Checks EraserActivity itself under Robolectric: how a large photo is shrunk to the canvas, when
 * the help dialog shows, how the background button cycles, and how the two back paths differ. Each
 * test opens the eraser on a fixture photo through PhotoFixtures.
 */
package com.dalvaria.make.me.big.Eraser;

import static com.dalvaria.make.me.big.Eraser.PhotoFixtures.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import com.dalvaria.make.me.big.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    @Test
    public void opensPhotoSubsampledAndFittedToCanvas() throws Exception {
        // stripes two pixels wide: at sample size 4 every row decodes to one colour
        Bitmap big = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.WHITE);
        Paint black = new Paint();
        for (int x = 0; x < 3000; x += 4) {
            new Canvas(big).drawRect(x, 0, x + 2, 2000, black);
        }
        EraserActivity activity = start(write(big)).get();
        // Fitting 3000 by 2000 to the 320-wide canvas keeps the ratio: 2000 * 320 / 3000 = 213.3,
        // kept as 213.
        assertEquals(320, EraserActivity.image.getWidth());
        assertEquals(213, EraserActivity.image.getHeight());
        for (int x = 1; x < 320; x++) {
            assertEquals(EraserActivity.image.getPixel(0, 0), EraserActivity.image.getPixel(x, 0));
        }
        // The eraser view is the main layout's first child.
        assertSame(activity.eraserView, activity.mainLayout.getChildAt(0));
    }

    @Test
    public void helpShowsOnFirstStartAndFromItsButton() throws Exception {
        startOnPhoto();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btn_gotit).performClick();
        assertFalse(help.isShowing());

        EraserActivity second = startOnPhoto();
        // The count stays at 1 because the second start shows no help, so the first start's
        // dismissal was remembered.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        second.helpButton.performClick();
        // The help button shows the dialog again on request.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void colorButtonCyclesBackgrounds() throws Exception {
        EraserActivity activity = startOnPhoto();
        activity.colorButton.performClick();
        // Three clicks give white, black, then the bg drawable, so the cycle has three steps.
        assertEquals(Color.WHITE, ((ColorDrawable) activity.mainLayout.getBackground()).getColor());
        activity.colorButton.performClick();
        assertEquals(Color.BLACK, ((ColorDrawable) activity.mainLayout.getBackground()).getColor());
        activity.colorButton.performClick();
        // Drawables from one resource share a constant state, so comparing the states checks that
        // the same drawable came back.
        assertSame(activity.getDrawable(R.drawable.bg).getConstantState(),
                activity.mainLayout.getBackground().getConstantState());
    }

    @Test
    public void backFinishesAndSystemBackAsksFirst() throws Exception {
        EraserActivity activity = startOnPhoto();
        // System back opens a confirm dialog: no keeps the eraser open, yes finishes it.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());

        EraserActivity other = startOnPhoto();
        // The on-screen back button finishes without asking.
        other.backButton.performClick();
        assertTrue(other.isFinishing());
    }
}
