/*
 * Holds the erasing state and turns touches into edits. In erase or unerase mode a stroke draws
 * along a path into the result; in a magic mode a tap flood fills from the tapped photo pixel; in
 * position mode touches move or zoom the view matrix instead. Each touch is first mapped through
 * the inverse matrix to photo pixels. Before each edit, saveUndoStep pushes a copy of the result,
 * and undo, redo and mirror trade whole bitmaps between the result and the two history lists. The
 * hosting EraserActivity is told to refresh its undo and redo buttons after each finished edit.
 */
package com.dalvaria.make.me.big.Eraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The erasing canvas. It keeps the photo as given and the edited result, both at the photo's size,
 * and draws the result through a move and zoom matrix. Erased pixels are transparent, so the
 * layout's background shows through them.
 */
@SuppressLint("ViewConstructor")
public class EraserView extends View {
    public static final int MODE_ERASE = 0;
    public static final int MODE_UNERASE = 1;
    public static final int MODE_MAGIC_REMOVE = 2;
    public static final int MODE_MAGIC_RESTORE = 3;
    public static final int MODE_POSITION = 4;

    /**
     * original is the unchanging copy that unerase and magic restore take pixels from; result is
     * the mutable bitmap every edit draws into.
     */
    private Bitmap original, result;
    private int mode = MODE_ERASE;
    /**
     * Brush width in screen pixels.
     */
    private int eraseOffset = 40;
    /**
     * Threshold from 0 to 100; magicPass turns it into a per-channel tolerance.
     */
    private int magicThreshold = 0;
    //undo and redo keep copies of the result, the newest last
    private ArrayList<Bitmap> undoList = new ArrayList<>(), redoList = new ArrayList<>();
    //the last magic tap, in photo pixels, and the result before it; null before any tap
    private Bitmap magicBase;
    private boolean magicRemove;
    private int magicX, magicY;
    //photo to screen: starts centred, then moved and zoomed in MODE_POSITION
    private Matrix matrix = new Matrix();
    private Path strokePath = new Path();
    /**
     * Position-mode reference from the previous event: the finger point or the two-finger middle,
     * and the fingers' spacing, which is 0 with one finger.
     */
    private float lastX, lastY, lastSpacing;

    public EraserView(Context context, Bitmap image, int bitmapWidth, int bitmapHeight,
                      int screenWidth, int canvasHeight) {
        super(context);
        // Both are ARGB_8888 copies so pixel reads and writes carry full colour and alpha; only
        // the result is mutable.
        original = image.copy(Bitmap.Config.ARGB_8888, false);
        result = image.copy(Bitmap.Config.ARGB_8888, true);
        //a decoded photo may be marked opaque, which would show and save erased pixels
        result.setHasAlpha(true);
        // Centres the photo on the canvas. With a 320x280 photo on a 320x280 canvas the shift is
        // 0,0, so view and photo pixels coincide.
        matrix.setTranslate((screenWidth - bitmapWidth) / 2f, (canvasHeight - bitmapHeight) / 2f);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEraseOffset(int eraseOffset) {
        this.eraseOffset = eraseOffset;
    }

    public void setMagicThreshold(int magicThreshold) {
        this.magicThreshold = magicThreshold;
    }

    /**
     * Re-runs the last tap's pass with the current threshold in place of its earlier result.
     */
    public void applyMagicRemove() {
        rerunMagic(true);
    }

    public void applyMagicRestore() {
        rerunMagic(false);
    }

    /**
     * Does nothing before a first tap, or after undo, redo or mirror, since those drop magicBase.
     * Starting from magicBase rather than the current result means a lower threshold brings back
     * pixels that the earlier pass cleared.
     */
    private void rerunMagic(boolean remove) {
        if (magicBase == null) {
            return;
        }
        result = magicBase.copy(Bitmap.Config.ARGB_8888, true);
        magicRemove = remove;
        magicPass();
    }

    public void refreshCanvas() {
        invalidate();
    }

    /**
     * Flips the photo, the result and the history left to right, so erased pixels stay where they
     * now show.
     */
    public void mirrorImage() {
        original = flip(original);
        result = flip(result);
        for (int i = 0; i < undoList.size(); i++) {
            undoList.set(i, flip(undoList.get(i)));
        }
        for (int i = 0; i < redoList.size(); i++) {
            redoList.set(i, flip(redoList.get(i)));
        }
        // magicBase and the tap point still describe the unflipped picture, so a rerun is blocked
        // until the next tap.
        magicBase = null;
        invalidate();
    }

    /**
     * Scaling by -1 about the middle column sends x to width - 1 - x, so pixel 20 of a 320-wide
     * image lands at 299.
     */
    private static Bitmap flip(Bitmap bitmap) {
        Bitmap flipped = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flipped);
        canvas.scale(-1, 1, bitmap.getWidth() / 2f, 0);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return flipped;
    }

    public void undo() {
        swapHistory(undoList, redoList);
    }

    public void redo() {
        swapHistory(redoList, undoList);
    }

    //takes the newest state from one list and keeps the current result in the other
    private void swapHistory(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) {
            return;
        }
        // The current result is kept as is, not copied. The state taken out is copied mutable
        // because saveUndoStep stores immutable copies and the result must stay drawable.
        to.add(result);
        result = from.remove(from.size() - 1).copy(Bitmap.Config.ARGB_8888, true);
        // The restored state may differ from the one the last tap started from, so a threshold
        // rerun is blocked.
        magicBase = null;
        invalidate();
    }

    public boolean canUndo() {
        return !undoList.isEmpty();
    }

    public boolean canRedo() {
        return !redoList.isEmpty();
    }

    /**
     * The edited photo at its own size, or null when no pixel is left.
     */
    public Bitmap getResultBitmap() {
        int width = result.getWidth(), height = result.getHeight();
        // Reads every pixel, so the cost grows with the photo's area. The live result, not a copy,
        // is returned as soon as one non-transparent pixel is found.
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pixel : pixels) {
            if (Color.alpha(pixel) != 0) {
                return result;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the result is drawn, so erased pixels show the layout's background.
        canvas.drawBitmap(result, matrix, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_POSITION) {
            moveAndZoom(event);
            return true;
        }
        //screen point to photo pixel
        Matrix inverse = new Matrix();
        // Inverting the move and zoom maps a screen point back to a photo pixel: after a 30-pixel
        // drag to the right, a touch at x 100 hits photo x 70.
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // One undo step is saved per stroke, when the finger goes down, so a whole stroke
                // undoes at once.
                if (mode == MODE_ERASE || mode == MODE_UNERASE) {
                    saveUndoStep();
                    strokePath.reset();
                    strokePath.moveTo(point[0], point[1]);
                    // A zero-length segment, so a tap with no move still draws a round dot.
                    strokePath.lineTo(point[0], point[1]);
                    drawStroke(inverse);
                } else if (point[0] >= 0 && point[1] >= 0
                        && point[0] < result.getWidth() && point[1] < result.getHeight()) {
                    saveUndoStep();
                    // saveUndoStep clears magicBase, so it must be set after that call; the newest
                    // undo entry is the result just before this tap.
                    magicBase = undoList.get(undoList.size() - 1);
                    magicRemove = mode == MODE_MAGIC_REMOVE;
                    magicX = (int) point[0];
                    magicY = (int) point[1];
                    magicPass();
                    updateActivityButtons();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_ERASE || mode == MODE_UNERASE) {
                    strokePath.lineTo(point[0], point[1]);
                    drawStroke(inverse);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_ERASE || mode == MODE_UNERASE) {
                    // The buttons update once per stroke, when the finger lifts; magic taps update
                    // them straight away.
                    updateActivityButtons();
                }
                break;
        }
        return true;
    }

    //a new edit starts: the result so far is one undo step and redo is dropped
    private void saveUndoStep() {
        undoList.add(result.copy(Bitmap.Config.ARGB_8888, false));
        redoList.clear();
        magicBase = null;
    }

    private void updateActivityButtons() {
        if (getContext() instanceof EraserActivity) {
            ((EraserActivity) getContext()).updateUndoState();
            ((EraserActivity) getContext()).updateRedoState();
        }
    }

    /**
     * Erase clears the pixels along the stroke, unerase copies the photo's own pixels back. The
     * brush is eraseOffset screen pixels wide, whatever the zoom.
     */
    private void drawStroke(Matrix inverse) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // mapRadius turns the screen width into photo pixels, so at zoom 2 a width of 40 becomes
        // 20.
        paint.setStrokeWidth(inverse.mapRadius(eraseOffset));
        if (mode == MODE_ERASE) {
            // CLEAR sets the covered pixels to transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // SRC with a shader of the untouched photo writes the photo's own pixels back, alpha
            // included. The result and original share size and coordinates, so the shader needs no
            // matrix.
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // The whole path is redrawn on each move. Both modes set pixels outright, so painting
        // earlier segments again changes nothing.
        new Canvas(result).drawPath(strokePath, paint);
        invalidate();
    }

    /**
     * Flood fills from the tapped pixel over the photo's pixels whose colour is within the
     * threshold (0 to 100) of it, and clears or restores them in the result.
     */
    private void magicPass() {
        int width = original.getWidth(), height = original.getHeight();
        int[] photo = new int[width * height];
        int[] pixels = new int[width * height];
        original.getPixels(photo, 0, width, 0, 0, width, height);
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = photo[magicY * width + magicX];
        // Maps 0..100 to 0..255 with integer maths: 50 gives 127, 100 gives 255.
        int tolerance = magicThreshold * 255 / 100;
        boolean[] seen = new boolean[width * height];
        // Each pixel is pushed at most once, guarded by seen, so a stack as long as the pixel
        // count cannot overflow.
        int[] stack = new int[width * height];
        int top = 0;
        stack[top++] = magicY * width + magicX;
        seen[magicY * width + magicX] = true;
        while (top > 0) {
            int i = stack[--top];
            // The fill always compares against the photo, never the result, so earlier edits don't
            // change which pixels are reached.
            pixels[i] = magicRemove ? Color.TRANSPARENT : photo[i];
            int x = i % width, y = i / width;
            int[] neighbours = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1,
                    y > 0 ? i - width : -1, y < height - 1 ? i + width : -1};
            for (int n : neighbours) {
                // Four-neighbour fill. -1 marks a side that leaves the image, so the fill never
                // wraps from one row's end to the next row.
                if (n >= 0 && !seen[n] && colourDistance(photo[n], seed) <= tolerance) {
                    seen[n] = true;
                    stack[top++] = n;
                }
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        invalidate();
    }

    private static int colourDistance(int a, int b) {
        // The largest difference in any channel, alpha included. RED against NEAR_RED differs by
        // 40 in green, so they join from tolerance 40 upward, while RED against BLUE differs by
        // 200.
        return Math.max(Math.max(Math.abs(Color.red(a) - Color.red(b)), Math.abs(Color.green(a) - Color.green(b))),
                Math.max(Math.abs(Color.blue(a) - Color.blue(b)), Math.abs(Color.alpha(a) - Color.alpha(b))));
    }

    //one finger moves the photo, two fingers zoom it about their middle
    private void moveAndZoom(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float spacing = 0;
        // When one of two fingers lifts, the reference moves to the remaining finger, so the next
        // one-finger move doesn't jump by half the fingers' gap.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
            //the finger that stays
            x = event.getX(1 - event.getActionIndex());
            y = event.getY(1 - event.getActionIndex());
        } else if (event.getPointerCount() > 1) {
            x = (event.getX(0) + event.getX(1)) / 2;
            y = (event.getY(0) + event.getY(1)) / 2;
            spacing = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Translating first and then scaling about the new middle keeps the point under the
            // fingers under them; a spacing change from 100 to 150 zooms by 1.5.
            matrix.postTranslate(x - lastX, y - lastY);
            if (spacing > 0 && lastSpacing > 0) {
                matrix.postScale(spacing / lastSpacing, spacing / lastSpacing, x, y);
            }
            invalidate();
        }
        //a finger going down or up changes the middle, so it starts again from here
        lastX = x;
        lastY = y;
        lastSpacing = spacing;
    }
}
