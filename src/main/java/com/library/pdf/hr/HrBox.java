/*
 * Shows one image, stretched to its bounds, and records where that image comes from: a file path,
 * a zip archive and a URL. It also holds the flags that HrManager reads while loading it.
 * getBitmap hands the lookup to HrManager, which tries the file first, then the zip, then the URL.
 * The retry, visible and graph fields steer how the load is queued and decoded.
 */
package com.library.pdf.hr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.library.pdf.Box;

public class HrBox extends Box {
    private int index;
    private String path;
    private String zipPath;
    private String url;
    /**
     * Counts how often loading was resubmitted after an OutOfMemoryError. HrManager stops queueing
     * the box once this reaches 2, and RCTHrBoxManager resets it to 0 on every prop update and on
     * every invalidate command.
     */
    private int retry = 0;
    private OnDownloadListener listener;
    /**
     * When false, HrManager.addToList clears the image and sets the view to GONE instead of
     * queueing a load.
     */
    private boolean visible;
    /**
     * True decodes as RGB_565 at 2 bytes per pixel with no alpha; false decodes as ARGB_8888 at 4
     * bytes per pixel.
     */
    private boolean graph;
    private String name;

    public HrBox(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public OnDownloadListener getListener() {
        return listener;
    }

    public void setListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The quality argument is ignored. The result comes from HrManager's file, then zip, then URL
     * lookup, which may download the image and write it to path.
     */
    @Override
    public Bitmap getBitmap(int quality) {
        return HrManager.getInstance().getBitmap(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public int getRetry() {
        return retry;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Clearing the image with setImageResource(0) makes this false, so renderBox will load the
     * image again instead of skipping the box.
     */
    public boolean isDrawn() {
        return (getDrawable() instanceof BitmapDrawable);
    }

    public void setGraph(boolean graph) {
        this.graph = graph;
    }

    public boolean isGraph() {
        return graph;
    }

    /**
     * Used as the payload of HrManager's debug log lines.
     */
    @Override
    public String toString() {
        return "HrBox{" +
                "path='" + path + '\'' +
                ", index=" + index +
                ", graph=" + graph +
                ", zipPath='" + zipPath + '\'' +
                ", url='" + url + '\'' +
                ", skipEmpty='" + isSkipEmpty() + '\'' +
                ", visible='" + visible + '\'' +
                ", drawn='" + isDrawn() + '\'' +
                '}';
    }
}
