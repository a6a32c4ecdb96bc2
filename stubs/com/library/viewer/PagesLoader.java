// Stand-in for the PDF viewer widget built on PDFium: see README.
// The area of the page to render (pixels at the view's scale) and the scale it was last rendered at.
package com.library.viewer;

import android.graphics.Rect;

public class PagesLoader {
    private Rect loaded;
    float loadedScale;

    public Rect getLoaded() {
        return loaded;
    }

    public void setLoaded(Rect loaded) {
        this.loaded = loaded;
    }

    public float getLoadedScale() {
        return loadedScale;
    }
}
