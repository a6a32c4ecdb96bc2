/*
 * Hosts a TaFragment inside the R.id.rnFragment container and forwards user interaction, new
 * intents, key events, permission requests and activity results to it. The fragment calls back
 * through taDelegate to recreate the activity or ask about action mode. onCreate must run before
 * the forwarding methods, because it creates taFragment. The base context is passed through
 * TaLang.changeLang with "en", the same value getLocale reports.
 */
package com.rennotra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.quadevia.tabridge.TaActivity;
import com.quadevia.tabridge.TaFragment;
import com.quadevia.tabridge.listeners.TaFragmentDelegate;
import com.quadevia.tabridge.utils.TaLang;
import com.quadevia.tabridge.utils.TaReflection;

import org.devio.rn.splashscreen.SplashScreen;

public class SplashActivity extends TaActivity implements PermissionAwareActivity {
    private TaFragment taFragment;
    /**
     * Handed to the fragment in onCreate; both callbacks forward to this activity.
     */
    private final TaFragmentDelegate taDelegate = new TaFragmentDelegate() {
        @Override
        public void recreate() {
            SplashActivity.this.recreate();
        }

        @Override
        public boolean isActionModeVisible() {
            return SplashActivity.this.isActionModeVisible();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is shown first, before super.onCreate and before the layout is set.
        SplashScreen.show(this, "#FFFFFF");
        setSoftInputMode();
        // Passing null instead of savedInstanceState stops the fragment manager from restoring
        // earlier fragments. Without it, the add below would put a second fragment into the
        // container after recreation.
        super.onCreate(null);
        setContentView(R.layout.main);
        // @formatter:off
        taFragment = new TaFragment().setDelegate(taDelegate)
                .setBuildProps(TaReflection.getBuildConfigProps())
                .setOptionalProps(TaReflection.getOptionalConfigProps());
        getSupportFragmentManager().beginTransaction() // NOSONAR
                .add(R.id.rnFragment, taFragment)
                .commit();
        // @formatter:on
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // The null check covers interaction reported before onCreate assigns taFragment.
        if (taFragment != null) {
            taFragment.onUserInteraction();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        taFragment.handleNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        taFragment.keyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        taFragment.keyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(TaLang.changeLang(base, "en"));
    }

    @Override
    public String getLocale() {
        return "en";
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        taFragment.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        taFragment.onActivityResult(requestCode, resultCode, data);
    }
}
