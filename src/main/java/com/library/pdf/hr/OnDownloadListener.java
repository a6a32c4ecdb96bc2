/*
 * Callbacks reporting an HrBox's download, load end, or error with its cause.
 */
package com.library.pdf.hr;

public interface OnDownloadListener {
    void onDownloaded(HrBox view);
    void onLoadEnd(HrBox view);
    void onError(HrBox view, Throwable e);
}
