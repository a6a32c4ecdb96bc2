/*
 * A React Native view that loads a PDF from an asset name or from a path or URI, and reports load,
 * error and draw callbacks to JavaScript as direct events. The manager fills the path, asset,
 * offset and visible-size fields through the setters and then calls drawPdf. drawPdf converts the
 * visible area from dp to scaled pixels. It then either configures a fresh load, or tells the page
 * loader to reload when the scale has changed or the visible area has moved outside the loaded
 * region. When both sources are set, the asset name wins over the path.
 */
package com.library.pdf.pdf;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.library.viewer.PDFView;
import com.library.viewer.listener.OnDrawListener;
import com.library.viewer.listener.OnErrorListener;
import com.library.viewer.listener.OnLoadCompleteListener;
import com.library.viewer.util.FitPolicy;

import java.io.File;

public class PdfView extends PDFView implements OnLoadCompleteListener, OnErrorListener, OnDrawListener {

  /**
   * Used only to reach the RCTEventEmitter JS module; every event is addressed to this view by
   * getId().
   */
  private ThemedReactContext context;

  /**
   * drawPdf does nothing until at least one of path or assetName is non-null.
   */
  private String path;
  private String assetName;

  /**
   * Defaults to fitting the page height; no setter is shown, so every load passes HEIGHT to the
   * configurator.
   */
  private FitPolicy fitPolicy = FitPolicy.HEIGHT;

  /**
   * Offsets and visible sizes are in dp, as React reports them; getVisibleRectByReact converts
   * them to pixels.
   */
  private float offsetX = 0;
  private float offsetY = 0;

  private float visibleWidth = 0;
  private float visibleHeight = 0;

  public PdfView(ThemedReactContext context, AttributeSet set) {
    super(context, set);
    this.context = context;
  }

  @Override
  public void loadComplete(int nbPages) {
    // Sends no payload, so the page count nbPages is not forwarded to JavaScript.
    this.context.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPdfLoaded", null);
  }

  @Override
  public void onError(Throwable t) {
    WritableMap eventData = Arguments.createMap();
    // Throwable.getMessage may return null, in which case the event carries a null message.
    eventData.putString("message", t.getMessage());
    this.context.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPdfError", eventData);
  }

  @Override
  public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
    // Sent once per layer-draw callback with no payload, so JavaScript cannot tell which page was
    // drawn.
    this.context.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onPdfDrawn", null);
  }

  // Converts the visible area reported by React (dp) into scaled pixels
  private Rect getVisibleRectByReact() {
    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    float xPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.offsetX, metrics);
    float yPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.offsetY, metrics);
    float wPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.visibleWidth, metrics);
    float hPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.visibleHeight, metrics);

    Rect visibleRect = new Rect();
    // Example: offsetX 10 dp at density 2 gives xPX 20, and with scale 1.5 left becomes 30. The
    // right and bottom edges scale the sum of offset and size, and the int casts truncate.
    visibleRect.left = (int) (xPX * getScale());
    visibleRect.top = (int) (yPX * getScale());
    visibleRect.right = (int) ((xPX + wPX) * getScale());
    visibleRect.bottom = (int) ((yPX + hPX) * getScale());

    return visibleRect;
  }

  public void drawPdf() {
    if (this.path == null && this.assetName == null) {
      return;
    }

    Rect visibleRect = getVisibleRectByReact();
    Rect loadedRect = getPagesLoader().getLoaded();


    Log.d("PDF_VIEW", "state: " + this.state);
    Log.d("PDF_VIEW", "visible rect: " + visibleRect);
    Log.d("PDF_VIEW", "loaded rect: " + loadedRect);

    // Either nothing has been set up yet or nothing is loaded. The loader is seeded with the
    // visible rect before load(), so the first render targets the area React reports.
    if (this.state == State.DEFAULT || loadedRect == null) {
      Log.d("PDF_VIEW", "init pdf view");
      getPagesLoader().setLoaded(visibleRect);
      this.useBestQuality(true);
      Configurator configurator;
      if (this.assetName != null) {
        configurator = fromAsset(this.assetName);
      } else {
        configurator = fromUri(this.getURI(this.path));
      }
      configurator
        .onLoad(this)
        .onError(this)
        .onDraw(this)
        .spacing(0)
        .enableAntialiasing(true)
        .enableAnnotationRendering(true)
        .pageFitPolicy(this.fitPolicy)
        .autoSpacing(false)
        .swipeHorizontal(true)
        .load();
    } else {
      // A changed scale forces a reload even when the old rect still contains the visible one. At
      // the same scale, a loaded rect of (0,0,100,100) and a visible rect of (50,50,150,150) is
      // not contained, so it reloads.
      if (getScale() != getPagesLoader().getLoadedScale()) {
        Log.d("PDF_VIEW", "update");
        getPagesLoader().setLoaded(visibleRect);
        loadPages();
      } else if (!loadedRect.contains(visibleRect)) {
        Log.d("PDF_VIEW", "update");
        getPagesLoader().setLoaded(visibleRect);
        loadPages();
      }
    }


  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setOffsetX(float offsetX) {
    this.offsetX = offsetX;
  }

  public void setOffsetY(float offsetY) {
    this.offsetY = offsetY;
  }

  /**
   * A string with a scheme, such as content: or file:, is used as-is; a bare filesystem path is
   * wrapped as a file URI.
   */
  private Uri getURI(final String uri) {
    Uri parsed = Uri.parse(uri);
    if (parsed.getScheme() != null && !parsed.getScheme().isEmpty()) {
      return parsed;
    } else {
      return Uri.fromFile(new File(uri));
    }
  }

  public void setVisibleWidth(float visibleWidth) {
    this.visibleWidth = visibleWidth;
  }

  public void setVisibleHeight(float visibleHeight) {
    this.visibleHeight = visibleHeight;
  }

  public void setAssetName(String assetName) {
    this.assetName = assetName;
  }
}
