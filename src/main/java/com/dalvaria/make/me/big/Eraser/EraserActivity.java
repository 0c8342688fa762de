/*
 * Runs the photo-eraser screen. onCreate decodes the image named by the "ImageUri" extra at a
 * reduced sample size, scales it to fit the space between the top and bottom bars, and adds an
 * EraserView to mainLayout before bindViews wires the controls to onClick. onClick sends each tap
 * to the view as a mode, brush-size, magic-threshold, mirror, undo/redo or background action, and
 * refreshes the undo/redo buttons from the view's history. The reset dialog rebuilds the view from
 * the same URI. Next either hands the result to MainActivity as a drawable or saves it as a PNG
 * and starts MainActivity with the file's URI, while the exit and reset dialogs share the
 * confirmDialog field.
 */
package com.dalvaria.make.me.big.Eraser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalvaria.make.me.big.Activity.MainActivity;
import com.dalvaria.make.me.big.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class EraserActivity extends Activity implements View.OnClickListener {
    /**
     * The working bitmap. onCreate and the reset dialog replace it with the decoded photo scaled
     * to bitmapWidth x bitmapHeight, and because it is static it can be reached without an
     * instance.
     */
    public static Bitmap image;
    /**
     * The longest side, in pixels, that decodeBitmap aims for; it is divided into the source size
     * to pick a power-of-two sample size.
     */
    private static int maxDimension = 720;
    ImageButton nextButton, backButton, helpButton;
    ImageView colorButton;
    SeekBar magicSeekBar;
    RelativeLayout eraserLayout, magicWandLayout, mainLayout;
    /**
     * Kept from the launching intent so the reset dialog can decode the unedited photo again.
     */
    private Uri imageUri;
    private Dialog helpDialog;
    private SharedPreferences pref;
    private SharedPreferences.Editor prefeditor;

    /**
     * Builds a new dialog on every call and starts the frame animation of help_dialog's image. The
     * cast below requires that image's drawable to be an AnimationDrawable.
     */
    private void showHelpDialog() {
        helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.help_dialog);
        helpDialog.setCancelable(true);

        ImageView helpImageview = helpDialog.findViewById(R.id.helpImageview);

        Button btn_gotit = helpDialog.findViewById(R.id.btn_gotit);
        btn_gotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpDialog.dismiss();
            }
        });

        final AnimationDrawable frameAnimation = (AnimationDrawable) helpImageview.getDrawable();

        // The start is posted to the image's queue, so it runs after this method returns, once
        // show() below has put the dialog on screen.
        helpImageview.post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });

        helpDialog.show();

    }

    /**
     * Decodes in two passes over two separate streams, because the first pass uses up its stream:
     * the first reads only the size, and the second decodes the pixels at a sample size derived
     * from it. Returns null when the resolver gives no stream or the size can't be read, and I/O
     * failures propagate to the caller.
     */
    private Bitmap decodeBitmap(Uri selectedImage) throws IOException {
        InputStream input = this.getContentResolver().openInputStream(selectedImage);
        if (input == null) {
            return null;
        }

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int origWidth = onlyBoundsOptions.outWidth;
        int origHeight = onlyBoundsOptions.outHeight;
        // BitmapFactory leaves outWidth/outHeight at -1 when the bounds pass can't read the data,
        // so an unreadable image yields null here.
        if ((origWidth == -1) || (origHeight == -1))
            return null;

        //Image resolution is based on 720 pixel
        double ratio = 1.0;
        // The division is done on ints before widening, so the fraction is dropped. 3000x2000
        // gives 3000/720 = 4, 1000x800 gives 1, and an image of at most 720 on both sides keeps
        // 1.0.
        if (origWidth > maxDimension || origHeight > maxDimension) {
            if (origWidth > origHeight) {
                ratio = origWidth / maxDimension;
            } else {
                ratio = origHeight / maxDimension;
            }

        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // Example: a ratio of 4 gives a sample size of 4, so the 3000x2000 photo decodes at
        // 750x500.
        bitmapOptions.inSampleSize = computeSampleSize(ratio);
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = this.getContentResolver().openInputStream(selectedImage);
        if (input == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }
    /**
     * Turns the ratio into a power-of-two inSampleSize that is never below 1. A 5000 px wide photo
     * gives a ratio of 6, which becomes 4 and decodes at 1250 px. A floored value of 0 makes
     * highestOneBit return 0, which is mapped to 1.
     */
    private static int computeSampleSize(double ratio) {
        int roundedRatio = (int) Math.floor(ratio);
        // largest power of two not above the input ratio
        int powerOfTwo = Integer.highestOneBit(roundedRatio);
        // Guard for a floored ratio of 0, so the sample size is never 0.
        return powerOfTwo == 0?1:powerOfTwo;
    }
    /**
     * Writes the bitmap as a full-quality PNG at the root of external storage, replacing any
     * earlier PhotoEraser.png. It then starts MainActivity with the file's URI string in the
     * "ImageUri" extra, without finishing this activity. A null bitmap or a failed write only
     * shows a toast.
     */
    private void saveBitmapAndReturn(Bitmap bitmap){
        String message;
        if (bitmap != null) {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root);
            // PNG keeps the erased pixels transparent, so the file carries its extension.
            File file = new File(myDir, "PhotoEraser" + ".png");
            // The stream closes on the error path too.
            try (OutputStream fOut = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();

                URI uri = file.toURI();
                Intent intent = new Intent(EraserActivity.this, MainActivity.class);
                Bundle b = new Bundle();
                b.putString("ImageUri", uri.toString());
                intent.putExtras(b);
                startActivity(intent);
                // Returning here skips the toast, which is kept for the two failure messages.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
                message = "An error occurred please try again.";
            }
        }else{
            message = "Nothing to save";
        }
        Toast.makeText(EraserActivity.this,message,Toast.LENGTH_SHORT).show();
    }
    /**
     * Looks up each control and registers this activity as its click listener. It must run after
     * eraserView exists, because it ends by asking the view for its redo state. The listeners read
     * the eraserView field when they fire, so they follow the new view that the reset dialog puts
     * in place.
     */
    public void bindViews() {

        eraseButton = findViewById(R.id.eraseButton);
        eraseButton.setOnClickListener(this);
        magicButton = findViewById(R.id.magicButton);
        magicButton.setOnClickListener(this);


        positionButton = findViewById(R.id.positionButton);
        positionButton.setOnClickListener(this);
        mirrorButton = findViewById(R.id.mirrorButton);
        mirrorButton.setOnClickListener(this);
        resetButton = findViewById(R.id.restButton);
        resetButton.setOnClickListener(this);

        //Erase button view
        eraseSubButton = findViewById(R.id.erase_sub_button);
        eraseSubButton.setOnClickListener(this);

        uneraseSubButton = findViewById(R.id.unerase_sub_button);
        uneraseSubButton.setOnClickListener(this);

        //brush size bar view
        brushSize1Button = findViewById(R.id.brush_size_1_button);
        brushSize1Button.setOnClickListener(this);

        brushSize2Button = findViewById(R.id.brush_size_2_button);
        brushSize2Button.setOnClickListener(this);

        brushSize3Button = findViewById(R.id.brush_size_3_button);
        brushSize3Button.setOnClickListener(this);

        brushSize4Button = findViewById(R.id.brush_size_4_button);
        brushSize4Button.setOnClickListener(this);

        //magic Wand button view
        magicSeekBar = findViewById(R.id.magic_seekbar);
        // This starting 15 only moves the bar, since the listener is attached afterwards. The
        // view's threshold changes only on the next touch release or through resetMagicThreshold.
        magicSeekBar.setProgress(15);
        magicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The work happens when the finger lifts, not on every progress step, so one drag runs
            // the magic operation once.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //apply the new magic threshold to the current magic mode
                eraserView.setMagicThreshold(seekBar.getProgress());

                // Only the two magic modes re-apply the threshold. In any other mode the new value
                // is just stored and the canvas is redrawn.
                if(eraserView.getMode() == EraserView.MODE_MAGIC_REMOVE){
                    eraserView.applyMagicRemove();
                }else if(eraserView.getMode() == EraserView.MODE_MAGIC_RESTORE){
                    eraserView.applyMagicRestore();
                }

                eraserView.refreshCanvas();
            }
        });
        magicRemoveButton = findViewById(R.id.magic_remove_button);
        magicRemoveButton.setOnClickListener(this);
        magicRestoreButton = findViewById(R.id.magic_restore_button);
        magicRestoreButton.setOnClickListener(this);


        //Next, Back and Help button view
        nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        helpButton = findViewById(R.id.helpButton);
        helpButton.setOnClickListener(this);

        //Undo and redo button
        undoButton = findViewById(R.id.undoButton);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.redoButton);
        redoButton.setOnClickListener(this);
        // Sets the redo button's first enabled/dimmed state, so redoButton must already be bound
        // just above.
        updateRedoState();

        eraserLayout = findViewById(R.id.eraser_layout);
        magicWandLayout = findViewById(R.id.magicWand_layout);

        colorButton = findViewById(R.id.colorButton);
        colorButton.setOnClickListener(this);
    }

    EraserView eraserView;
    //Bottom main buttons
    ImageButton eraseButton, magicButton, mirrorButton, resetButton, positionButton;
    //eraser sub buttons: erase and unerase
    ImageView eraseSubButton, uneraseSubButton;
    //brush size sub buttons
    ImageView brushSize1Button, brushSize2Button, brushSize3Button, brushSize4Button;
    //magic wand sub buttons
    ImageView magicRemoveButton, magicRestoreButton;
    //undo redo buttons
    ImageView undoButton, redoButton;
    double density;
    int screenWidth;
    /**
     * Screen height minus the two bars. The EraserView is laid out at screenWidth x canvasHeight.
     */
    int canvasHeight;
    /**
     * The size the photo is scaled to in onCreate. The reset dialog reuses it so that a rebuilt
     * view matches the first one.
     */
    int bitmapWidth;
    int bitmapHeight;

    int topBarHeight, bottomBarHeight;
    double imageAspectRatio;
    double canvasAspectRatio;
    /**
     * Chooses Next's path in onClick: true hands the result straight to MainActivity, while false
     * saves a file first. It starts false.
     */
    boolean launchedFromMain = false;

    /**
     * Clears all four brush-size selections so the caller can highlight just one.
     */
    public void deselectBrushSizes() {
        brushSize1Button.setSelected(false);
        brushSize2Button.setSelected(false);
        brushSize3Button.setSelected(false);
        brushSize4Button.setSelected(false);
    }

    /**
     * Puts the three mode buttons back to their normal backgrounds before the caller highlights
     * the active one.
     */
    public void resetEraseMagicIcons() {
        eraseButton.setBackgroundResource(R.drawable.btn_eraser_normal_er);
        magicButton.setBackgroundResource(R.drawable.btn_magic_normal_er);
        positionButton.setBackgroundResource(R.drawable.btn_zoom_normal_er);
    }

    /**
     * Zeroes both the bar and the view's threshold, so a newly chosen magic mode starts from 0.
     */
    public void resetMagicThreshold() {
        //set magic threshold as 0 on mode change
        magicSeekBar.setProgress(0);
        eraserView.setMagicThreshold(0);
    }

    public void deselectEraseButtons() {
        eraseSubButton.setSelected(false);
        uneraseSubButton.setSelected(false);
    }

    public void deselectMagicButtons() {
        magicRemoveButton.setSelected(false);
        magicRestoreButton.setSelected(false);
    }

    /**
     * The current background, 0 to 2. The colour button advances it as (colorMode + 1) % 3, so it
     * cycles 0, 1, 2, 0.
     */
    int colorMode = 0;
    /**
     * Maps mode 0 to the bg drawable, 1 to white and 2 to black, and gives the colour button its
     * own drawable for each. Any other value changes no view but is still stored.
     */
    public void setBackgroundMode(int colorMode){
        switch (colorMode){
            case 0:
                mainLayout.setBackgroundResource(R.drawable.bg);
                colorButton.setBackgroundResource(R.drawable.white_drawable);
                break;
            case 1:
                mainLayout.setBackgroundColor(Color.WHITE);
                colorButton.setBackgroundResource(R.drawable.black_drawable);
                break;
            case 2:
                mainLayout.setBackgroundColor(Color.BLACK);
                colorButton.setBackgroundResource(R.drawable.transparent_drawable);
                break;
        }
        this.colorMode = colorMode;
    }

    /**
     * Shared by the exit and reset dialogs, so opening either one dismisses whichever is still
     * showing.
     */
    public Dialog confirmDialog;


    /**
     * Replaces any open confirmation with the exit prompt: No closes it and Yes finishes the
     * activity. An error while building the dialog shows a toast, and anything that reaches the
     * outer catch is dropped without a message.
     */
    public void showExitDialog(final Context context){
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View promptView = inflater.inflate(R.layout.exit_dialog, null, false);

            if (null != confirmDialog) {
                confirmDialog.dismiss();
            }

            try {
                confirmDialog = new Dialog(context);
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(promptView);
                confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                Toast.makeText(context, "Exception" + e, Toast.LENGTH_SHORT).show();
            }


            promptView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();

                }
            });

            promptView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    confirmDialog.dismiss();
                }
            });

            confirmDialog.show();
        }catch (Exception e){

        }
    }
    /**
     * Back doesn't close the screen directly. It asks through the exit dialog, and only Yes there
     * calls finish().
     */
    @Override
    public void onBackPressed() {
        showExitDialog(this);
    }

    /**
     * The single click handler for every control bound in bindViews, chosen by view id. The
     * undo/redo buttons are refreshed before the switch so that strokes drawn since the last tap
     * are reflected. Undo and redo refresh them again after acting.
     */
    @Override
    public void onClick(View view) {

        updateUndoState();
        updateRedoState();


        switch (view.getId()) {
            //erase button view
            case R.id.eraseButton:
                eraserView.setMode(EraserView.MODE_ERASE);
                // Tapping Erase again toggles its panel, but each tap still resets the mode to
                // erase and selects the erase sub-button.
                if (eraserLayout.getVisibility() == View.VISIBLE) {
                    eraserLayout.setVisibility(View.GONE);
                } else {
                    eraserLayout.setVisibility(View.VISIBLE);
                }
                //magic wand button layout is hidden
                magicWandLayout.setVisibility(View.GONE);
                resetEraseMagicIcons();
                deselectEraseButtons();
                eraseSubButton.setSelected(true);
                eraseButton.setBackgroundResource(R.drawable.btn_eraser_hover_er);
                break;
            case R.id.erase_sub_button:
                eraserView.setMode(EraserView.MODE_ERASE);
                deselectEraseButtons();
                eraseSubButton.setSelected(true);
                break;
            case R.id.unerase_sub_button:
                eraserView.setMode(EraserView.MODE_UNERASE);
                deselectEraseButtons();
                uneraseSubButton.setSelected(true);
                break;

            //Brush size here
            case R.id.brush_size_1_button:
                deselectBrushSizes();
                // The four sizes pass 40, 60, 80 and 100 to setEraseOffset, and only the chosen
                // button stays highlighted.
                eraserView.setEraseOffset(40);
                brushSize1Button.setSelected(true);
                break;
            case R.id.brush_size_2_button:
                deselectBrushSizes();
                eraserView.setEraseOffset(60);
                brushSize2Button.setSelected(true);
                break;
            case R.id.brush_size_3_button:
                deselectBrushSizes();
                eraserView.setEraseOffset(80);
                brushSize3Button.setSelected(true);
                break;
            case R.id.brush_size_4_button:
                deselectBrushSizes();
                eraserView.setEraseOffset(100);
                brushSize4Button.setSelected(true);
                break;

            //magic wand button view
            case R.id.magicButton:
                eraserView.setMode(EraserView.MODE_MAGIC_REMOVE);
                // Works like Erase: each tap toggles the panel, enters magic-remove with a zero
                // threshold and hides the eraser panel.
                if (magicWandLayout.getVisibility() == View.VISIBLE) {
                    magicWandLayout.setVisibility(View.GONE);
                } else {
                    magicWandLayout.setVisibility(View.VISIBLE);
                }
                //eraser button layout is hidden
                eraserLayout.setVisibility(View.GONE);
                resetEraseMagicIcons();
                deselectMagicButtons();
                //set magic threshold as 0
                resetMagicThreshold();
                magicRemoveButton.setSelected(true);
                magicButton.setBackgroundResource(R.drawable.btn_magic_hoverl_er);
                break;
            case R.id.magic_remove_button:
                deselectMagicButtons();
                magicRemoveButton.setSelected(true);
                eraserView.setMode(EraserView.MODE_MAGIC_REMOVE);
                //set magic threshold as 0
                resetMagicThreshold();
                break;
            case R.id.magic_restore_button:
                deselectMagicButtons();
                magicRestoreButton.setSelected(true);
                eraserView.setMode(EraserView.MODE_MAGIC_RESTORE);
                //set magic threshold as 0
                resetMagicThreshold();
                break;

            //position / zoom
            case R.id.positionButton:
                eraserView.setMode(EraserView.MODE_POSITION);
                //Hide eraser layout and magic wand layout while zoom in
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                resetEraseMagicIcons();
                positionButton.setBackgroundResource(R.drawable.btn_zoom_hover_er);
                break;

            case R.id.mirrorButton:
                //Hide eraser layout and magic wand layout while mirror image
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                eraserView.mirrorImage();
                break;
            //undo redo
            case R.id.undoButton:
                //Hide eraser layout and magic wand layout while Undo
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);

                eraserView.undo();

                // Checked right after undoing, so the button greys out as soon as the last step is
                // gone. Redo is refreshed for the step just undone.
                if(eraserView.canUndo()){
                    undoButton.setEnabled(true);
                    undoButton.setAlpha(1f);
                }else {
                    undoButton.setEnabled(false);
                    undoButton.setAlpha(0.3f);
                }

                updateRedoState();

                break;
            case R.id.redoButton:
                //Hide eraser layout and magic wand layout while Redo
                findViewById(R.id.eraser_layout).setVisibility(View.GONE);
                findViewById(R.id.magicWand_layout).setVisibility(View.GONE);
                //Redo image
                eraserView.redo();
                //Update undo redo button state
                updateUndoState();
                updateRedoState();
                break;


            case R.id.restButton:
                // Reset goes through a confirmation, and the rebuild happens in showResetDialog.
                showResetDialog(EraserActivity.this);
                break;
            //complete erase
            case R.id.nextButton:
                // The result is read once. One branch passes it to MainActivity's static setter
                // wrapped in a drawable and closes; the other writes it to a file.
                Bitmap bm = eraserView.getResultBitmap();
                if(launchedFromMain) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bm);
                    MainActivity.setEditedImage(bitmapDrawable);
                    finish();
                }else {
                    saveBitmapAndReturn(bm);
                }
                break;
            //close the eraser
            case R.id.backButton:
                // Closes without the confirmation that the system back key asks for.
                finish();
                break;
            case R.id.helpButton:
                showHelpDialog();
                break;
            case R.id.colorButton:

                setBackgroundMode((colorMode + 1) % 3);
                break;
        }
    }

    /**
     * Built the same way as showExitDialog but with the reset layout. Yes discards every edit: it
     * decodes imageUri again, scales it to the size computed in onCreate and puts a new EraserView
     * in place of the old one.
     */
    public void showResetDialog(final Context context){
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View promptView = inflater.inflate(R.layout.reset_confirmation_dialog, null, false);

            if (null != confirmDialog) {
                confirmDialog.dismiss();
            }

            try {
                confirmDialog = new Dialog(context);
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.setContentView(promptView);
                confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            } catch (Exception e) {
                Toast.makeText(context, "Exception" + e, Toast.LENGTH_SHORT).show();
            }


            promptView.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();

                }
            });

            promptView.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    try {

                        Bitmap original = decodeBitmap(imageUri);
                        // A photo that no longer decodes takes the error path below; the edits stay.
                        if (original == null) {
                            throw new IOException("The image can't be decoded");
                        }

                        // Uses the stored sizes instead of recomputing them, so the new view lines
                        // up with the canvas the first view used.
                        image = Bitmap.createScaledBitmap(original, bitmapWidth, bitmapHeight, false);

                        eraserView = new EraserView(EraserActivity.this,
                                image, bitmapWidth, bitmapHeight, screenWidth, canvasHeight);
                        eraserView.setLayoutParams(
                                new ViewGroup.LayoutParams(screenWidth, canvasHeight));
                        // removeAllViews drops the old EraserView, and with it its undo/redo
                        // history, before the new one is added. The eraserView field already
                        // points at the new view, which every listener reads.
                        mainLayout.removeAllViews();
                        mainLayout.addView(eraserView);

                        // Refreshed right away so the buttons show the new view's empty history
                        // instead of waiting for the next tap.
                        updateUndoState();
                        updateRedoState();
                    } catch (IOException e) {

                        e.printStackTrace();
                        Toast.makeText(EraserActivity.this, "An error occurred please try again.",
                                Toast.LENGTH_SHORT).show();

                    }

                }
            });

            confirmDialog.show();
        }catch (Exception e){

        }
    }
    /**
     * Order matters: the image is decoded before any layout work because the sizes come from it,
     * and bindViews runs last because it queries eraserView. A missing stream, an unreadable image
     * or an I/O error ends the activity with result code 1001 before anything is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);

        // The launching intent must carry an "ImageUri" string extra.
        imageUri = Uri.parse(getIntent().getExtras().getString("ImageUri"));
        try {
            image = decodeBitmap(imageUri);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(1001, new Intent());
            finish();
            return;
        }
        if (image == null) {
            setResult(1001, new Intent());
            finish();
            return;
        }
        try {
            pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefeditor = pref.edit();
            // Help1 counts how many times the help dialog was shown, in the default preferences.
            // The dialog appears only while the count is below 1, so on the first run, and any
            // exception here is ignored.
            int help = pref.getInt("Help1", 0);
            if (help < 1) {
                showHelpDialog();
                prefeditor.putInt("Help1", help + 1);
                prefeditor.commit();
            }
        } catch (Exception e) {
        }

        mainLayout = findViewById(R.id.mainLayout);

        density = getResources().getDisplayMetrics().density;
        // The bars take 120 dp and 70 dp, which at density 3.0 is 360 and 210 px.
        topBarHeight = (int) (density * 120);
        bottomBarHeight = (int) (density * 70);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Example: a 1080x2400 screen at density 3.0 gives canvasHeight 2400 - 360 - 210 = 1830
        // and canvasAspectRatio 1830 / 1080 ≈ 1.69.
        canvasHeight = getResources().getDisplayMetrics().heightPixels - topBarHeight - bottomBarHeight;
        canvasAspectRatio = (double) canvasHeight / screenWidth;

        //fit the image into the canvas keeping its aspect ratio
        imageAspectRatio = (double) image.getHeight() / image.getWidth();
        // An image relatively wider than the canvas fills its width, otherwise its height. On that
        // canvas, 750x500 (ratio 0.67) becomes 1080x720, and 500x1000 (ratio 2.0) becomes
        // 915x1830.
        if (imageAspectRatio < canvasAspectRatio) {
            bitmapWidth = screenWidth;
            bitmapHeight = (int) (screenWidth * ((double) image.getHeight() / image.getWidth()));
        } else {
            bitmapHeight = canvasHeight;
            bitmapWidth = (int) (canvasHeight * ((double) image.getWidth() / image.getHeight()));
        }
        // Passing false for the filter scales without bilinear filtering. The result replaces the
        // static image.
        image = Bitmap.createScaledBitmap(image, bitmapWidth, bitmapHeight, false);

        // The view gets both the bitmap's size and the full canvas size, which matches its layout
        // params.
        eraserView = new EraserView(EraserActivity.this,
                image, bitmapWidth, bitmapHeight, screenWidth, canvasHeight);
        eraserView.setLayoutParams(
                new ViewGroup.LayoutParams(screenWidth, canvasHeight));
        mainLayout.addView(eraserView);

        bindViews();
    }

    /**
     * Enabled at full opacity when the view can redo, otherwise disabled and dimmed to 0.3. It
     * reads eraserView and redoButton, so both must already be set.
     */
    public void updateRedoState(){
        if(eraserView.canRedo()){
            redoButton.setEnabled(true);
            redoButton.setAlpha(1f);
        }else {
            redoButton.setEnabled(false);
            redoButton.setAlpha(0.3f);
        }
    }
    /**
     * The same rule as updateRedoState, applied to undoButton and the view's undo history.
     */
    public void updateUndoState(){
        if(eraserView.canUndo()){
            undoButton.setEnabled(true);
            undoButton.setAlpha(1f);
        }else {
            undoButton.setEnabled(false);
            undoButton.setAlpha(0.3f);
        }
    }
}
