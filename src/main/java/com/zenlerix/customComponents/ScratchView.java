/*
 * Draws a picture, fitted and centred in the view, under a cover image that the finger clears.
 * Callers set the public bitmaps and canvases directly; mFillCanvas must draw into mFillCache, and
 * c into bmpForCanvas, for strokes and the composition to appear. On every draw or touch the cover
 * is copied into mFillCache once per new fill cache. Strokes are then erased into that bitmap in
 * bitmap coordinates, while markSamples tracks progress on a 20 by 20 grid in view coordinates.
 * Once the sampled share reaches limitToDrawInPercents, scratching stops and the listener is asked
 * to make the hint blink.
 */
package com.zenlerix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenlerix.R;
import com.zenlerix.helpers.SoundManager;

/**
 * Shows the picture under a cover that the finger scratches away
 */
public class ScratchView extends View {

    public interface OnScratchCallback {
        void onScratch(float x, float y);

        void notifyHintToBlink();
    }

    // The picture, and a picture-sized bitmap with its canvas where picture and cover are put together.
    public Bitmap startBitmap;
    public Bitmap bmpForCanvas;
    public Canvas c;
    // The cover image, and its scratchable copy with the canvas the finger clears.
    public Bitmap tmpBitmap;
    public Bitmap mFillCache;
    public Canvas mFillCanvas;
    /**
     * When true, onDraw shows only the bare picture and onTouchEvent returns false, so touches
     * pass on to other views.
     */
    public boolean drawAll = false;
    /**
     * Percent of sample points, 0..100, after which no more stroke is drawn; at 0 no stroke is
     * ever drawn and the scratch sound never plays.
     */
    public int limitToDrawInPercents;
    public OnScratchCallback listener;

    // The scratched share is estimated on a coarse grid of sample points over the picture.
    private static final int SAMPLES = 20;
    /**
     * Indexed as row * SAMPLES + col. scratchedCount equals the number of true entries:
     * markSamples keeps the two in step, and prepareCover resets both together.
     */
    private boolean[] scratched = new boolean[SAMPLES * SAMPLES];
    private int scratchedCount;
    /**
     * The fill cache last filled with the cover, compared by identity. Assigning a new mFillCache
     * bitmap therefore triggers a fresh copy and resets the progress.
     */
    private Bitmap preparedCover;

    /**
     * Default 40 view pixels; markSamples uses half of it as the brush radius.
     */
    private float scratchWidth = 40;
    /**
     * The previous touch point in view coordinates; each move draws a segment from it, so fast
     * swipes leave no gaps.
     */
    private float lastX, lastY;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect pictureRect = new Rect();

    public ScratchView(Context context) {
        super(context);
        init();
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // CLEAR turns every stroke pixel in mFillCache transparent, which lets the picture drawn
        // under the cover in onDraw show through. Round caps and joins keep the ends of
        // consecutive segments smooth.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Brush width in view pixels.
     */
    public void setScratchWidth(float width) {
        scratchWidth = width;
    }

    /**
     * Copies the cover into its scratchable bitmap once for each new fill cache.
     */
    private void prepareCover() {
        if (mFillCache == null || mFillCanvas == null || tmpBitmap == null || preparedCover == mFillCache) {
            return;
        }
        preparedCover = mFillCache;
        // Erased first so that transparent parts of the cover replace the old contents instead of
        // keeping earlier strokes.
        mFillCache.eraseColor(Color.TRANSPARENT);
        // Stretched over the whole cache, whatever the cover's own size.
        mFillCanvas.drawBitmap(tmpBitmap, null, new Rect(0, 0, mFillCache.getWidth(), mFillCache.getHeight()), bitmapPaint);
        scratched = new boolean[SAMPLES * SAMPLES];
        scratchedCount = 0;
    }

    /**
     * The picture fitted in the middle of the view, keeping its proportions; false while there is
     * nothing to show or no room.
     */
    private boolean updatePictureRect() {
        if (startBitmap == null || getWidth() == 0 || getHeight() == 0 || startBitmap.getWidth() == 0 || startBitmap.getHeight() == 0) {
            return false;
        }
        // Example: a 1080x1920 view and a 500x400 picture give scale min(2.16, 4.8) = 2.16, so w =
        // 1080, h = 864, left = 0 and top = (1920 - 864) / 2 = 528.
        float scale = Math.min(getWidth() / (float) startBitmap.getWidth(), getHeight() / (float) startBitmap.getHeight());
        // Width and height are kept at least 1, because scratch divides by them.
        int w = Math.max(1, Math.round(startBitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(startBitmap.getHeight() * scale));
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        pictureRect.set(left, top, left + w, top + h);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!updatePictureRect()) {
            return;
        }
        // Without the composing bitmaps or a fill cache, the picture is shown uncovered.
        if (drawAll || mFillCache == null || bmpForCanvas == null || c == null) {
            canvas.drawBitmap(startBitmap, null, pictureRect, bitmapPaint);
            return;
        }
        prepareCover();
        // Cleared each frame so transparent areas of the picture do not keep pixels from the
        // previous composition.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The picture goes first and the cover on top, both stretched to the composing bitmap; the
        // erased parts of the cover let the picture through.
        c.drawBitmap(startBitmap, null, new Rect(0, 0, bmpForCanvas.getWidth(), bmpForCanvas.getHeight()), bitmapPaint);
        c.drawBitmap(mFillCache, null, new Rect(0, 0, bmpForCanvas.getWidth(), bmpForCanvas.getHeight()), bitmapPaint);
        // Stretched into pictureRect, the same rect that touch points are mapped from in scratch.
        canvas.drawBitmap(bmpForCanvas, null, pictureRect, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered here.
        if (drawAll || mFillCache == null || mFillCanvas == null || !updatePictureRect()) {
            return false;
        }
        // Also prepared here, so a stroke made before the first draw lands on the copied cover and
        // is not wiped by a later copy.
        prepareCover();
        float x = event.getX();
        float y = event.getY();
        // Other actions, such as ACTION_UP, do nothing but still return true.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // the scratch sound, loaded at start, plays as each stroke begins
                if (getScratchedPercent() < limitToDrawInPercents) {
                    SoundManager.getInstance(getContext()).playSounds(R.raw.scretch);
                }
                // A single point is passed as a zero-length segment, which scratch draws as a dot.
                scratch(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                scratch(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                break;
        }
        return true;
    }

    /**
     * Share of the sample points scratched free, 0..100.
     */
    private int getScratchedPercent() {
        // Integer division rounds down: 199 of 400 points gives 49.
        return scratchedCount * 100 / (SAMPLES * SAMPLES);
    }

    // Clears the cover along one stroke segment given in view coordinates, until the limit is reached.
    private void scratch(float fromX, float fromY, float toX, float toY) {
        // Checked before drawing, so the stroke that crosses the limit is still drawn in full but
        // none after it.
        if (getScratchedPercent() >= limitToDrawInPercents) {
            if (listener != null) {
                listener.notifyHintToBlink();
            }
            return;
        }
        // View-to-bitmap scale. Example: a 500 px wide cache shown 1080 px wide gives sx of about
        // 0.463, so a 40 px brush clears about 18.5 bitmap pixels.
        float sx = mFillCache.getWidth() / (float) pictureRect.width();
        float sy = mFillCache.getHeight() / (float) pictureRect.height();
        clearPaint.setStrokeWidth(scratchWidth * sx);
        if (fromX == toX && fromY == toY) {
            // a tap clears one dot
            clearPaint.setStyle(Paint.Style.FILL);
            mFillCanvas.drawCircle((toX - pictureRect.left) * sx, (toY - pictureRect.top) * sy, scratchWidth * sx / 2, clearPaint);
            // Restored so later segments are drawn as strokes.
            clearPaint.setStyle(Paint.Style.STROKE);
        } else {
            mFillCanvas.drawLine((fromX - pictureRect.left) * sx, (fromY - pictureRect.top) * sy,
                    (toX - pictureRect.left) * sx, (toY - pictureRect.top) * sy, clearPaint);
        }
        // Progress is measured in view coordinates with the view-pixel brush, so it does not
        // depend on the bitmap's size.
        markSamples(fromX, fromY, toX, toY);
        if (listener != null) {
            listener.onScratch(toX, toY);
        }
        invalidate();
        // Checked again after marking, so the hint is asked for as soon as this stroke reaches the
        // limit.
        if (getScratchedPercent() >= limitToDrawInPercents && listener != null) {
            listener.notifyHintToBlink();
        }
    }

    // Marks the sample points lying under the brush along the segment.
    private void markSamples(float fromX, float fromY, float toX, float toY) {
        float radius = scratchWidth / 2;
        float dx = toX - fromX;
        float dy = toY - fromY;
        float lengthSquared = dx * dx + dy * dy;
        for (int row = 0; row < SAMPLES; row++) {
            for (int col = 0; col < SAMPLES; col++) {
                int index = row * SAMPLES + col;
                // Points already marked are skipped, so each one counts once.
                if (scratched[index]) {
                    continue;
                }
                // Centre of grid cell (row, col). With a rect 1080 wide each cell is 54 px, so
                // column 0 sits at left + 27.
                float px = pictureRect.left + (col + 0.5f) * pictureRect.width() / SAMPLES;
                float py = pictureRect.top + (row + 0.5f) * pictureRect.height() / SAMPLES;
                // t projects the sample point onto the segment, clamped to 0..1 so the nearest
                // point lies on the segment; a zero-length segment uses its start. Example:
                // segment (0,0) to (100,0) and point (150,10) give t = 1.5, clamped to 1, so the
                // squared distance is 2600, more than 400 for a radius of 20, and the point stays
                // unmarked.
                float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((px - fromX) * dx + (py - fromY) * dy) / lengthSquared));
                float ex = fromX + t * dx - px;
                float ey = fromY + t * dy - py;
                if (ex * ex + ey * ey <= radius * radius) {
                    scratched[index] = true;
                    scratchedCount++;
                }
            }
        }
    }
}
