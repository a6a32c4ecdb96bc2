package com.quadevia.tabridge;

import android.view.ActionMode;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

public class TaActivity extends FragmentActivity {
    private boolean actionModeVisible = false;

    protected void setSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public boolean isActiveModeVisible() {
        return actionModeVisible;
    }

    public String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        actionModeVisible = true;
        super.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        actionModeVisible = false;
        super.onActionModeFinished(mode);
    }
}
