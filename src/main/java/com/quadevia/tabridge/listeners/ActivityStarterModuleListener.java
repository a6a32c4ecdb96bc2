/*
 * Host callbacks the ActivityStarter module consults; each boolean handler reports whether the
 * host handled the event.
 */
package com.quadevia.tabridge.listeners;

import android.os.Bundle;

public interface ActivityStarterModuleListener {
  Bundle getInitProps();

  boolean handleClose();

  boolean handleOpenUrl(String url);

  boolean handleTrackAction(Bundle bundle);

  boolean handleTokenExpired();

  boolean isActionModeVisible();

  void onReload();
}
