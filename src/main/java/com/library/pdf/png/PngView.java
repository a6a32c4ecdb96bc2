/*
 * Draws an image file stretched to fill the view. It decodes the file lazily on the first draw
 * after a path is set, and decodes at a smaller sample size after an out-of-memory error.
 */
package com.library.pdf.png;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.io.File;

public class PngView extends RelativeLayout {

    private static final int IN_SAMPLE_SIZE_MAX = 10;
    //设置画布抗锯齿
    private PaintFlagsDrawFilter antialiasFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * True while a decode is posted, so repeated draws before it runs queue no second decode.
     */
    private boolean running = false;

    private File path;
    private Bitmap background;
    private Paint paint;
    public PngView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint = new Paint();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (getBackground() == null) {  //未设置背景时，画布填充透明色
            canvas.drawColor(Color.TRANSPARENT);
        }
        canvas.setDrawFilter(antialiasFilter);

        if (background != null && !background.isRecycled()) {
            drawBitmap(canvas, background);
        } else {
            // With no usable bitmap yet, starts a full-size decode; the view redraws once the
            // decode succeeds.
            readBitmap(1);
        }
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, getWidth(), getHeight()), paint);
    }

    private synchronized void readBitmap(final int inSampleSize) {
        if (path != null && path.exists() && !running && inSampleSize < IN_SAMPLE_SIZE_MAX) {
            running = true;
            // post runs the decode later on the UI thread, not inside this draw pass.
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = inSampleSize;
                        background = BitmapFactory.decodeFile(path.getPath(), options);
                        // A failed decode leaves background null and triggers no redraw, so no
                        // retry loop starts.
                        if (background != null) {
                            invalidate();
                        }
                        running = false;
                    } catch (OutOfMemoryError error) {
                        running = false;
                        System.gc();
                        // Retries at sample sizes 3, 5, 7 and 9; the next step, 11, fails the
                        // limit of 10, and the view stays blank.
                        readBitmap(inSampleSize + 2);
                    }
                }
            });
        }
    }

    public File getPath(){
        return path;
    }

    /**
     * Drops the old bitmap and invalidates, so the next draw decodes the new file.
     */
    public void setPath(File f){
        this.path = f;
        background = null;
        invalidate();
    }
}
