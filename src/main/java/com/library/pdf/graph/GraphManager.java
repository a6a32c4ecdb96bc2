/*
 * Keeps one process-wide cache of decoded graph images by path and serves cropped regions of them
 * to GraphBox views. When a box's props change, addToList either hides it or queues a render on a
 * single worker thread. The render posts to the UI thread, which crops the image and sets it on
 * the box unless the crop is empty and skipping is on. ViewShot's capture threads use the same
 * getBitmap path, so the cache is shared across threads.
 */
package com.library.pdf.graph;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.facebook.react.bridge.UiThreadUtil;
import com.library.pdf.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GraphManager {
    private static volatile GraphManager instance;

    private ExecutorService executors;
    private HashMap<String, Bitmap> graphBitmaps;

    /**
     * One worker thread; its tasks only post work on to the UI thread.
     */
    private GraphManager() {
        int cores = 1;
        executors = Executors.newFixedThreadPool(cores);
        graphBitmaps = new HashMap<>();
    }

    public static GraphManager getInstance() {
        if (instance == null) {
            synchronized (GraphManager.class) {
                if (instance == null) {
                    instance = new GraphManager();
                }
            }
        }

        return instance;
    }

    /**
     * Decodes each path at most once while decoding succeeds; a missing file or failed decode
     * leaves no usable entry, so later calls try again. Synchronized because the UI thread and
     * capture threads share this map.
     */
    public synchronized Bitmap getGraphBitmap(String path) {
        if (graphBitmaps.get(path) == null) {
            File graphFile = new File(path);
            if (graphFile.exists()) {
                try {
                    graphBitmaps.put(path, (BitmapFactory.decodeFile(graphFile.getAbsolutePath())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return graphBitmaps.get(path);
    }

    public Bitmap getBitmap(final GraphBox box) {
        try {
            // Offsets and sizes are truncated to ints; a null source or a rectangle past the image
            // edges throws, and null is returned.
            return Bitmap.createBitmap(getGraphBitmap(box.getPath()), (int) box.getOriginLeft(), (int) box.getOriginTop(), (int) box.getBoxWidth(), (int) box.getBoxHeight());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 新增 Box 到容器
     *
     * @param box box
     */
    void addToList(final GraphBox box) {
        try {
            // Hidden boxes drop their image and take no layout space; visible ones are queued for
            // a fresh crop.
            if (box.isVisible()) {
                box.setVisibility(View.VISIBLE);
                executors.submit(new Runnable() {
                    @Override
                    public void run() {
                        renderBox(box);
                    }
                });
            } else {
                box.setImageResource(0);
                box.setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * 在 UI 线程上裁剪并显示 box 对应的图像
     */
    private void cropBitmap(final GraphBox box) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = getBitmap(box);
                // An empty crop is thrown away and the box keeps whatever image it already had.
                if (box.isSkipEmpty() && bitmap != null && Utils.isEmpty(bitmap)) {
                    // the crop of the whole graph is the cached graph itself
                    if (bitmap != getGraphBitmap(box.getPath())) {
                        bitmap.recycle();
                    }
                    Log.d("GRAPH_MANAGER_BOX", "skip " + box);
                } else {
                    box.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void renderBox(final GraphBox box) {
        try {
            Log.d("GRAPH_MANAGER_BOX", box.toString());
            cropBitmap(box);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
