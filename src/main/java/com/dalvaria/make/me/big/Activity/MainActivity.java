/*
 * Runs the app's first screen. The pick button asks the system for any image, and a picked URI is
 * handed to EraserActivity as the "ImageUri" string extra. The edited picture comes back in one of
 * two ways: as that same extra when the eraser starts this screen anew, or through the static
 * setEditedImage slot, which onResume reads. A failed load in the eraser returns through
 * onActivityResult and shows as a toast.
 */
package com.dalvaria.make.me.big.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvaria.make.me.big.Eraser.EraserActivity;
import com.dalvaria.make.me.big.R;

/**
 * The app's start: picks a photo, opens the eraser on it and shows the result.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes tell onActivityResult which started screen is answering.
     */
    private static final int PICK_PHOTO = 1;
    private static final int ERASE_PHOTO = 2;
    //handed over by the eraser, shown when this screen is next on screen
    private static BitmapDrawable editedImage;
    ImageView resultImage;

    /**
     * Static, so it can be set while this screen is not in front; the next onResume shows it.
     */
    public static void setEditedImage(BitmapDrawable drawable) {
        editedImage = drawable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        resultImage = findViewById(R.id.resultImage);
        findViewById(R.id.pickButton).setOnClickListener(this);

        // After a save the eraser starts this screen with the saved file's URI.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("ImageUri") != null) {
            resultImage.setImageURI(Uri.parse(extras.getString("ImageUri")));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editedImage != null) {
            resultImage.setImageDrawable(editedImage);
            // Cleared after use, so the same drawable is not shown again on later resumes, such as
            // after coming back from the picker.
            editedImage = null;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a picker answer with no URI, starts nothing.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, EraserActivity.class);
            intent.putExtra("ImageUri", data.getData().toString());
            startActivityForResult(intent, ERASE_PHOTO);
        } else if (requestCode == ERASE_PHOTO && resultCode == 1001) {
            // The eraser couldn't load the photo.
            Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
