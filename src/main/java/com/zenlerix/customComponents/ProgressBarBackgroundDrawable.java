/*
 * Draws a horizontally stretchable three-slice background from bitmaps decoded once in the
 * constructor. The left cap is drawn at its natural size at the origin, and the right cap ends at
 * the configured width. The middle bitmap is scaled to fill the gap between them.
 */
package com.zenlerix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.zenlerix.R;

public class ProgressBarBackgroundDrawable extends Drawable {

    private Paint mPaint = new Paint();
    /**
     * Right edge in pixels, 720 until setWidth is called. Example: width 300 with 20 px caps
     * stretches the middle over x 20 to 280.
     */
    private int width=720;
    private Bitmap bgLeft,bgMiddle,bgRight;

    public ProgressBarBackgroundDrawable(Context context) {
        bgLeft= BitmapFactory.decodeResource(context.getResources(), R.drawable.counter_bg_left);
        bgMiddle= BitmapFactory.decodeResource(context.getResources(), R.drawable.counter_bg_middle);
        bgRight= BitmapFactory.decodeResource(context.getResources(), R.drawable.counter_bg_right);

    }

    public void setWidth(int w)
    {
        width=w;
    }


    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }


    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bgLeft, 0,0, null);
        // Only horizontal scaling happens here; the destination height equals the source height.
        canvas.drawBitmap(bgMiddle,new Rect(0,0,bgMiddle.getWidth(),bgMiddle.getHeight()), new Rect(bgLeft.getWidth(),0, width-bgRight.getWidth(),bgMiddle.getHeight()), null);
        canvas.drawBitmap(bgRight, width-bgRight.getWidth(),0, null);
    }

}
