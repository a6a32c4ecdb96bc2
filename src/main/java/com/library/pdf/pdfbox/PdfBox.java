/*
 * A view that holds one page region's geometry, source path, render scale and visibility, which
 * PDFiumManager reads to render that region into a bitmap and show it. Geometry arrives either as
 * maps from the React Native bridge or through single-value setters, and rendered bitmaps are
 * applied on the UI thread.
 */
package com.library.pdf.pdfbox;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.library.pdf.Box;

public class PdfBox extends Box{
    private String path;
    private float scale;
    private double pageWidth;
    private double pageHeight;
    private double top;
    private double left;
    private double boxWidth;
    private double boxHeight;

    private int artId;
    private int pageId;

    private Bitmap bitmap;

    private boolean visible;


    public PdfBox(Context context) {
        super(context);
    }

    /**
     * Expects the keys width and height as doubles, in the same page units that the manager later
     * scales.
     */
    public void setPageSize(ReadableMap map){
        this.pageWidth = map.getDouble("width");
        this.pageHeight = map.getDouble("height");
    }

    /**
     * Expects origin.x and origin.y for the box's top-left on the page, and size.width and
     * size.height for its extent.
     */
    public void setCoordinates(ReadableMap map){
        ReadableMap origin = map.getMap("origin");
        this.top = origin.getDouble("y");
        this.left = origin.getDouble("x");
        ReadableMap size = map.getMap("size");
        this.boxWidth = size.getDouble("width");
        this.boxHeight = size.getDouble("height");

    }

    public void setPageWidth(double pageWidth){
        this.pageWidth = pageWidth;
    }

    public void setPageHeight(double pageHeight){
        this.pageHeight = pageHeight;
    }

    public void setOrigY(double y){
        this.top = y;
    }

    public void setOrigX(double x){
        this.left = x;
    }

    public void setBoxWidth(double boxWidth){
        this.boxWidth = boxWidth;
    }

    public void setBoxHeight(double boxHeight){
        this.boxHeight = boxHeight;
    }

    /**
     * Clamped to at least 1, so 0.5 becomes 1.0; this value is the zoom used when the box is
     * queued for rendering.
     */
    public void setScale(float scale){
        this.scale = Math.max(scale, 1f);
    }

    public void setPath(String path){
        this.path = path;
    }

    public String getPath(){
        return this.path;
    }

    public float getScale(){ return this.scale; }

    public double getPageWidth(){ return this.pageWidth; }

    public double getPageHeight(){ return this.pageHeight; }

    public double getOriginTop(){ return this.top; }

    public double getOriginLeft(){ return this.left; }

    public double getBoxWidth(){ return this.boxWidth; }

    public double getBoxHeight(){ return this.boxHeight; }

    public void setArtId(int artId){this.artId = artId;}
    public void setPageId(int pageId){this.pageId = pageId;}

    /**
     * Serves as the identity for equals: scale 2.0, page 3 and art 7 give "2.0_3_7". The path and
     * geometry play no part in it.
     */
    public String getKey(){
        return this.scale + "_" + this.pageId + "_" + this.artId;
    }

    @Override
    public String toString() {
        return "PdfBox{" +
                "path='" + path + '\'' +
                ", scale=" + scale +
                ", pageWidth=" + pageWidth +
                ", pageHeight=" + pageHeight +
                ", top=" + top +
                ", left=" + left +
                ", boxWidth=" + boxWidth +
                ", boxHeight=" + boxHeight +
                ", artId=" + artId +
                ", pageId=" + pageId +
                ", skipEmpty='" + isSkipEmpty() + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof  PdfBox){
            return getKey().equals(((PdfBox) obj).getKey());
        }
        return false;
    }

    /**
     * Posts to the UI thread, because the manager's worker thread calls this after rendering.
     */
    public void setBitmap(final Bitmap bmp) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bmp);
            }
        });
    }

    /**
     * Passes quality through as the zoom factor and renders on the calling thread under the
     * manager lock.
     */
    @Override
    public Bitmap getBitmap(int quality) {
        return PDFiumManager.getInstance(getContext()).getBitmap(this, quality);
    }


    /**
     * Read by PDFiumManager.addToList to choose between rendering the box and hiding it.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
