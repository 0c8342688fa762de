/*
 * Drives MainActivity under Robolectric through the pick-and-erase hand-off. pickAndErase clicks
 * the pick button, checks that the request asks for image content, answers it with a file URI and
 * starts EraserActivity from the intent MainActivity then sends. The tests check that the eraser
 * shows the photo, that an undecodable file comes back as a toast, and that an "ImageUri" extra
 * given at start is shown.
 */
package com.dalvaria.make.me.big.Activity;

import static com.dalvaria.make.me.big.Eraser.PhotoFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalvaria.make.me.big.Eraser.EraserActivity;
import com.dalvaria.make.me.big.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Picks the file as the photo and starts the eraser that MainActivity asks for. */
    private static EraserActivity pickAndErase(MainActivity main, File file) {
        main.findViewById(R.id.pickButton).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Answering the recorded pick request is what makes MainActivity start the eraser.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent erase = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EraserActivity.class, erase).setup().get();
    }

    @Test
    public void pickingPhotoOpensTheEraserOnIt() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        EraserActivity eraser = pickAndErase(main, write(photo()));
        assertFalse(eraser.isFinishing());
        // Pixel 20,140 lies in the photo's red band.
        assertEquals(RED, pixel(eraser, 20, 140));
    }

    @Test
    public void photoThatCantBeLoadedShowsToast() throws Exception {
        // Plain text under a .png name, so the eraser's decode fails.
        File file = File.createTempFile("note", ".png");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("not a photo");
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        EraserActivity eraser = pickAndErase(main, file);
        assertTrue(eraser.isFinishing());
        // Delivers the finishing eraser's result code and data back to MainActivity, as the system
        // would.
        shadowOf(main).receiveResult(eraser.getIntent(), shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        assertEquals(main.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWithImageUriShowsThatImage() throws Exception {
        File file = write(photo());
        Intent intent = new Intent().putExtra("ImageUri", file.toURI().toString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The fixture photo is 320 pixels wide.
        assertEquals(320, main.resultImage.getDrawable().getIntrinsicWidth());
    }
}
