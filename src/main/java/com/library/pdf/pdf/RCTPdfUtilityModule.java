/*
 * A React Native module named PdfUtility that renders the first page of a PDF file to a PNG on
 * disk and captures a view snapshot for printing. pdfToPng runs jobs on a single-thread executor,
 * so renders run one at a time. It checks the destination file, a sibling text.png and a .proc
 * marker to decide whether to reuse an image, reject, or render. Rendering opens the document with
 * Pdfium, scales the page to the smaller of the narrower screen side and a caller limit, and
 * saveImage writes the bitmap as a PNG. print hands a ViewShot UI block a reset temp file in the
 * cache directory.
 */
package com.library.pdf.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.library.pdf.capture.ViewShot;
import com.library.pdfium.PdfDocument;
import com.library.pdfium.PdfiumCore;
import com.library.pdfium.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RCTPdfUtilityModule extends ReactContextBaseJavaModule {
  /**
   * The same cache file name is reused by every print call; createTempFile deletes the previous
   * capture first.
   */
  private static final String TEMP_FILE = "PrintArticleGraph.jpeg";

  private ExecutorService executors;

  public RCTPdfUtilityModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // With one thread, a second pdfToPng call sees the first call's output or marker, because the
    // first job has finished before the second starts.
    this.executors = Executors.newFixedThreadPool(1);
  }

  @Override
  public String getName() {
    return "PdfUtility";
  }

  @ReactMethod
  public void pdfToPng(final ReadableMap options, final Promise promise) {
    this.executors.execute(new Runnable() {
      public void run() {
        try {
          // All four keys are required. A missing key throws, the outer catch takes it, and the
          // promise is rejected.
          String source = options.getString("source");
          String destination = options.getString("destination");
          boolean isDoubleTruck = options.getBoolean("isDoubleTruck");
          int widthMax = options.getInt("pngWidthLimit");

          File fDestination = new File(destination);
          // Marker file signalling a generation already in progress (or one that failed)
          File fProcess = new File(destination + ".proc");
          // Builds a text.png path in the same directory by swapping the file name. Example: a
          // destination ending in page3.png yields the same directory ending in text.png.
          String textPath = destination.replace(fDestination.getName(), "text.png");
          File fText = new File(textPath);

          // Checked in order: an existing PNG, then text.png, then the marker. If a render throws
          // before the marker is deleted, the marker stays, and later calls for this destination
          // are rejected instead of retried.
          if (fDestination.exists()) {
            promise.resolve(destination);
          } else if (fText.exists()) {
            promise.resolve(textPath); 
          }
          else if (fProcess.exists()) {
            promise.reject(new Exception("Impossible to generate png on this page "+ destination));
          } else {
            try {
              // A failure here is only logged, and the render goes ahead without a marker.
              fProcess.createNewFile();
            } catch (IOException e) {
              e.printStackTrace();
            }

            long startTime = System.currentTimeMillis();
            Log.d(getName(), "Start to generate png for " + source);

            // Page index 0, so only the first page is rendered.
            Bitmap bitmap = RCTPdfUtilityModule.generatePngThumbnail(getReactApplicationContext(), source, 0, widthMax, isDoubleTruck);
            long endTime = System.currentTimeMillis();
            // Elapsed milliseconds are divided by 1000 to give seconds; for example, 1530 ms logs
            // as 1.53.
            Log.d(getName(), "generated png for " + source + " in " + (endTime - startTime) / 1000.F);

            if (bitmap == null) {
              promise.reject(new NullPointerException("Bitmap null"));
            } else {
              // saveImage recycles the bitmap. If it throws, the outer catch rejects the promise
              // and the marker delete below is skipped.
              RCTPdfUtilityModule.saveImage(bitmap, destination);

              promise.resolve(destination);
            }

            fProcess.delete();
            long endFinal = System.currentTimeMillis();
            Log.d(getName(), "finish to generate png for " + source + " in " + (endFinal - startTime) / 1000.F);
          }
        } catch (Exception | OutOfMemoryError exc) {
          promise.reject(exc);
        }
      }
    });
  }

  /**
   * Returns the width and height of one page in a map, or null on any failure. The file is always
   * closed in finally.
   */
  public static HashMap<String, Integer> getPageSize(final Context context, final String file, final int pageIndex) {
    PdfiumCore pdfiumCore = new PdfiumCore(context);
    ParcelFileDescriptor parcelFileDescriptor = null;
    PdfDocument pdfDocument = null;
    try {
      HashMap<String, Integer> pageSize = new HashMap<String, Integer>();

      parcelFileDescriptor = context.getContentResolver().openFileDescriptor(Uri.fromFile(new File(file)), "r");
      pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor);
      Size size = pdfiumCore.getPageSize(pdfDocument, pageIndex);

      pageSize.put("width", size.getWidth());
      pageSize.put("height", size.getHeight());

      return pageSize;
    } catch (Exception | OutOfMemoryError exc) {
      return null;
    } finally {
      close(pdfiumCore, pdfDocument, parcelFileDescriptor);
    }
  }

  public static Bitmap generatePngThumbnail(final Context context, final String file, final int pageIndex, int widthLimit, boolean isDoubleTruck) {
    Bitmap bitmap = null;
    PdfiumCore pdfiumCore = new PdfiumCore(context);
    ParcelFileDescriptor parcelFileDescriptor = null;
    PdfDocument pdfDocument = null;
    try {
      parcelFileDescriptor = context.getContentResolver().openFileDescriptor(Uri.fromFile(new File(file)), "r");
      pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor);
      pdfiumCore.openPage(pdfDocument, pageIndex);

      int pageWidth = pdfiumCore.getPageWidthPoint(pdfDocument, pageIndex);
      int pageHeight = pdfiumCore.getPageHeightPoint(pdfDocument, pageIndex);

      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      // Uses the narrower screen side, so the result does not depend on the device orientation.
      int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);

      if (isDoubleTruck) {
        screenWidth = 2 * screenWidth;
        widthLimit = 2 * widthLimit;
      }

      // Example: a 1080x1920 screen gives 1080, and widthLimit 800 gives a width of 800. A page of
      // 600x800 points gives a ratio of 1.333 and a height of 1066. For a double truck, the limit
      // becomes 1600 and the screen 2160, so the width is 1600 and the height 2133.
      float ratio = (float) Math.min(widthLimit, screenWidth) / pageWidth;

      pageWidth = Math.min(widthLimit, screenWidth);
      pageHeight = (int) (pageHeight * ratio);

      bitmap = RCTPdfUtilityModule.getPageBitmap(pdfiumCore, pdfDocument, pageIndex,
        pageWidth, pageHeight,
        pageWidth, pageHeight,
        1.0f);
    } catch (Exception | OutOfMemoryError exc) {
      // Any exception or OutOfMemoryError yields null. The finally block still closes the document
      // or the descriptor.
      return null;
    } finally {
      close(pdfiumCore, pdfDocument, parcelFileDescriptor);
    }

    return bitmap;
  }

  // Closing the document closes its file; a file that never became a document is closed alone
  private static void close(final PdfiumCore pdfiumCore, final PdfDocument pdfDocument, final ParcelFileDescriptor parcelFileDescriptor) {
    try {
      if (pdfDocument != null) {
        pdfiumCore.closeDocument(pdfDocument);
      } else if (parcelFileDescriptor != null) {
        parcelFileDescriptor.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private static Bitmap getPageBitmap(final PdfiumCore pdfiumCore, final PdfDocument pdfDocument,
                                      final int pageIndex,
                                      final int pageWidth, final int pageHeight,
                                      final int canvasWidth, final int canvasHeight,
                                      final float ratio) {
    // ratio scales both the bitmap and the render area. generatePngThumbnail passes 1.0, so the
    // page is drawn from the origin at exactly the computed size.
    Bitmap bitmap = Bitmap.createBitmap((int)(pageWidth * ratio), (int)(pageHeight * ratio), Bitmap.Config.ARGB_8888);
    pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageIndex, 0, 0, (int)(canvasWidth * ratio), (int)(canvasHeight * ratio));

    return bitmap;
  }

  @ReactMethod
  public void print(final ReadableMap options, final Promise promise) {
    try {
      // Runs before the options are read, so an earlier capture is deleted even if this call then
      // fails.
      File tmpFile = this.createTempFile(getReactApplicationContext());

      final UIManagerModule nativeModule = getReactApplicationContext().getNativeModule(UIManagerModule.class);

      int target = options.getInt("target");
      double scale = options.getDouble("scale");
      ReadableMap size = options.getMap("size");
      double pdfQuality = options.getDouble("pdfQuality");

      // The promise is passed on to ViewShot, so this method settles it only when queuing the
      // block fails.
      nativeModule.addUIBlock(
        new ViewShot(target, scale, size, pdfQuality, tmpFile, promise)
      );
    } catch (Throwable ex) {
      ex.printStackTrace();
      promise.reject("Failed to snapshot view tag ");
    }
  }

  /**
   * Creates missing parent directories and writes the image as a PNG, where the quality value has
   * no effect. The bitmap is recycled in finally, so callers must not use it afterwards. An
   * exception from closing or recycling replaces an earlier one, and whichever remains is rethrown
   * after cleanup.
   */
  public static void saveImage(final Bitmap image, String path) throws Exception {
    Exception finalExc = null;
    FileOutputStream iStream = null;

    try {
      File file = new File(path);

      File destination = new File(file.getParent());

      if (!destination.exists()) {
        destination.mkdirs();
      }

      iStream = new FileOutputStream(file);
      image.setHasAlpha(true);
      image.setPremultiplied(false);
      image.compress(Bitmap.CompressFormat.PNG, 100, iStream);
    } catch (Exception exc) {
      finalExc = exc;
    } finally {
      try {
        if (iStream != null)
          iStream.close();

        if (image != null)
          if (!image.isRecycled())
            image.recycle();
      } catch (Exception exc)
      {
        finalExc = exc;
      }
    }

    if (finalExc != null)
      throw finalExc;
  }

  /**
   * Only deletes any earlier file and returns the File object; the file itself is not created
   * here.
   */
  private File createTempFile(final Context context) {
    String tmpPath = context.getCacheDir().getPath() + "/" + RCTPdfUtilityModule.TEMP_FILE;
    final File tmpFile = new File(tmpPath);
    if (tmpFile.exists())
      tmpFile.delete();

    return tmpFile;
  }
}
