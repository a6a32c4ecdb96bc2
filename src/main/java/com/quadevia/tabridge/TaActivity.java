package com.quadevia.tabridge;

import android.content.Intent;
import android.os.Build;
import android.view.ActionMode;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.Locale;

/**
 * Activity that records whether an action mode, such as the text selection bar, is showing. It
 * also gives React Native the platform's default back handling.
 */
public class TaActivity extends FragmentActivity implements DefaultHardwareBackBtnHandler {
    private boolean actionModeVisible = false;

    /**
     * The window resizes when the soft keyboard opens. This only takes effect where this method is
     * called.
     */
    protected void setSoftInputMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public boolean isActionModeVisible() {
        return actionModeVisible;
    }

    /**
     * Gives the language code alone, such as "en", with no country.
     */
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

    // Android's own back for an activity no callback takes it from (React has passed on it):
    // from Android 12 a launcher's root activity moves its task to the back, others finish
    @Override
    public void invokeDefaultOnBackPressed() {
        Intent intent = getIntent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && isTaskRoot()
                && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            moveTaskToBack(false);
        } else {
            finishAfterTransition();
        }
    }
}
