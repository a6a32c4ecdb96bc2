/*
 * Registers PdfView with React Native under the name RCTPdf, maps each JS prop to a setter on the
 * view, and exports the three direct events the view emits. React applies every prop of one update
 * first. onAfterUpdateTransaction then calls drawPdf, so the view redraws once with the complete
 * new state instead of after each prop.
 */
package com.library.pdf.pdf;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RCTPdfManager extends SimpleViewManager<PdfView> {

  private static final String REACT_CLASS = "RCTPdf";

  /**
   * Holds only the most recently created view; nothing shown reads it.
   */
  private PdfView pdfView;

  /**
   * The context argument is not used.
   */
  public RCTPdfManager(ReactApplicationContext context) {
  }

  @Override
  public PdfView createViewInstance(ThemedReactContext context) {
    pdfView =  new PdfView(context, null);
    return pdfView;
  }

  @ReactProp(name = "path")
  public void setPath(PdfView view, final String path) {
    view.setPath(path);
  }
  @ReactProp(name = "asset")
  public void setAsset(PdfView view, final String asset) {
    view.setAssetName(asset);
  }

  @ReactProp(name = "offsetX")
  public void setOffsetX(PdfView view, final float offset) {
    view.setOffsetX(offset);
  }

  @ReactProp(name = "offsetY")
  public void setOffsetY(PdfView view, final float offset) {
    view.setOffsetY(offset);
  }

  @ReactProp(name = "visibleWidth")
  public void setVisibleWidth(PdfView view, final float visibleWidth) {
    view.setVisibleWidth(visibleWidth);
  }

  @ReactProp(name = "visibleHeight")
  public void setVisibleHeight(PdfView view, final float visibleHeight) {
    view.setVisibleHeight(visibleHeight);
  }
  /**
   * This prop and the ones below it go straight to setters inherited from PDFView; drawPdf then
   * picks them up after the transaction.
   */
  @ReactProp(name = "scale")
  public void setScale(PdfView view, final float scale) {
    view.setScale(scale);
  }
  @ReactProp(name = "thumbnailRatio")
  public void setThumbnailRatio(PdfView view, final float ratio) {
    view.setThumbnailRatio(ratio);
  }
  @ReactProp(name = "blackAndWhite")
  public void setBlackAndWhite(PdfView view, final boolean blackAndWhite) {
    view.setBlackAndWhite(blackAndWhite);
  }

  @ReactProp(name = "thumbnailMaxWidth")
  public void setThumbnailMaxWidth(PdfView view, final int maxWidth) {
    view.setThumbnailMaxWidth(maxWidth);
  }
  
  @ReactProp(name = "thumbnailClear")
  public void setThumbnailClear(PdfView view, final boolean isClear) {
    view.setThumbnailClear(isClear);
  }

  @ReactProp(name = "isDoubleTruck")
  public void setIsDoubleTruck(PdfView view, final boolean isDoubleTruck) {
    view.setDoubleTruck(isDoubleTruck);
  }

  @Override
  public void onAfterUpdateTransaction(PdfView view) {
    super.onAfterUpdateTransaction(view);
    // Called after super so that drawPdf sees every prop set in this transaction.
    view.drawPdf();
  }

  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    // Each registrationName must match the name PdfView passes to receiveEvent, or JavaScript
    // handlers for that event are never called.
    return MapBuilder.<String, Object>builder()
      .put("onPdfDrawn", MapBuilder.of("registrationName", "onPdfDrawn"))
      .put("onPdfError", MapBuilder.of("registrationName", "onPdfError"))
      .put("onPdfLoaded", MapBuilder.of("registrationName", "onPdfLoaded"))
    .build();
  }

  /**
   * The body is empty and super is not called, so no per-view cleanup runs here when React removes
   * the view.
   */
  @Override
  public void onDropViewInstance(PdfView view) {
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
