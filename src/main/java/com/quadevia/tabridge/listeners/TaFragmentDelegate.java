/*
 * Base delegate whose hooks all return false, meaning not handled; only recreate must be
 * implemented by every subclass.
 */
package com.quadevia.tabridge.listeners;

import android.os.Bundle;

public abstract class TaFragmentDelegate {
    public abstract void recreate();
    public boolean handleClose() { return false; }
    public boolean isActionModeVisible() { return false; }
    public boolean handleOpenUrl(String url) { return false; }
    public boolean handleTrackAction(Bundle trackData) { return false; }
    public boolean handleTokenExpired() { return false; }
}
