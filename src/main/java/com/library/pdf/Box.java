/*
 * An image view that carries two independent boolean flags, each stored and read through plain
 * accessors without affecting drawing here; both bitmap getters return null whatever quality is
 * passed.
 */
package com.library.pdf;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.widget.AppCompatImageView;

public class Box extends AppCompatImageView {
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean skipEmpty = false;
    private boolean invalidate = false;

    public Box(Context context) {
        super(context);
    }

    public boolean isSkipEmpty() {
        return skipEmpty;
    }

    public void setSkipEmpty(boolean skipEmpty) {
        this.skipEmpty = skipEmpty;
    }

    public void setInvalidate(boolean invalidate) {
        this.invalidate = invalidate;
    }

    public boolean isInvalidate() {
        return invalidate;
    }

    public Bitmap getBitmap() {
        return null;
    }

    public Bitmap getBitmap(int quality) {
        return null;
    }
}
