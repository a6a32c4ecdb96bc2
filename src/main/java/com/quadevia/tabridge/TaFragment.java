/*
 * Hosts a React Native screen inside an Android fragment and bridges it to the host activity.
 * onCreate builds the launch props through TaProps from the saved or set bundles plus the
 * activity's intent, creates the React delegate, takes over the back button, and registers a
 * broadcast receiver and a listener that attaches this fragment to ActivityStarterModule once a
 * React context exists; onCreateView then loads the app. Lifecycle, configuration, key, intent,
 * activity-result and permission events go to the delegate, to the instance manager or out as
 * broadcasts, while module callbacks go to an optional TaFragmentDelegate. The prop and
 * component-name setters only take effect if called before onCreate.
 */
package com.quadevia.tabridge;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactDelegate;
import com.facebook.react.ReactInstanceEventListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.quadevia.tabridge.broadcasts.TaReceiver;
import com.quadevia.tabridge.hacks.NativoReflection;
import com.quadevia.tabridge.listeners.ActivityStarterModuleListener;
import com.quadevia.tabridge.listeners.TaFragmentDelegate;
import com.quadevia.tabridge.modules.ActivityStarterModule;

public class TaFragment extends Fragment implements PermissionAwareActivity, ActivityStarterModuleListener {
    /**
     * Get the delegate that hosts the React Native view tree.
     */
    @Nullable
    protected ReactDelegate getReactDelegate() {
        // Null until onCreate builds it, so onCreateView and the lifecycle overrides depend on
        // onCreate having run first.
        return mReactDelegate;
    }

    protected ReactNativeHost getReactNativeHost() {
        if (getActivity() != null) {
            // The host is looked up on every call from the application and the appVersionName
            // prop, so mProps must already exist; the method returns null once the fragment is
            // detached.
            return TaReactNative.getInstance().getHost(getActivity().getApplication(), mProps.getVersionName());
        }
        return null;
    }

    public static final String TAG = "TA_FRAGMENT";

    /**
     * Keys under which the two prop bundles are written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String SI_BUILD_PROPS = "BUILD_PROPS";
    private static final String SI_OPTIONAL_PROPS = "OPTIONAL_PROPS";
    private static final String SI_DELEGATE = "BUILD_DELEGATE";

    /**
     * Component the delegate loads unless setComponentName replaces it before onCreate.
     */
    private String componentName = "RennoTra";

    private ActivityStarterModule module;
    /**
     * Caller-supplied props, empty by default; onCreate replaces them with the saved copies when
     * the fragment is recreated.
     */
    private Bundle buildProps = new Bundle();
    private Bundle optionalProps = new Bundle();
    private TaProps mProps;

    private TaReactFragmentDelegate mReactDelegate; //Delegate for React native
    private TaFragmentDelegate delegate; //TaFragment delegate

    private TaReceiver taReceiver;
    /**
     * Set by requestPermissions and cleared only once it reports the result as handled.
     */
    private PermissionListener mPermissionListener;
    /**
     * Kept so that onDestroy can remove the same instance it added.
     */
    private ReactInstanceEventListener moduleListener;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup,
            @Nullable Bundle savedInstanceState
    ) {
        // Loading has to come before asking for the root view, which the fragment then uses as its
        // whole layout.
        getReactDelegate().loadApp();
        return getReactDelegate().getReactRootView();
    }

    @Override
    public void onCreate(@Nullable Bundle saved) {
        super.onCreate(saved);
        // Only a call to setComponentName(null) can make this true, since the field starts with a
        // value.
        if (componentName == null) {
            throw new IllegalStateException("Cannot loadApp if component name is null");
        }
        // On recreation the saved bundles win over whatever the setters supplied.
        if (saved != null) {
            buildProps = saved.getBundle(SI_BUILD_PROPS);
            optionalProps = saved.getBundle(SI_OPTIONAL_PROPS);
        }

        // TaProps merges build, optional and device props with the activity intent's data into the
        // initial props for the React component.
        mProps = new TaProps(getActivity());
        mProps.setBuildProps(buildProps);
        mProps.setOptionalProps(optionalProps);
        try {
            mReactDelegate = new TaReactFragmentDelegate(
                    getActivity(),
                    getReactNativeHost(),
                    componentName,
                    mProps.getPropsFromIntent(getActivity().getIntent())
            );
        } catch (Exception e) {
            // Any failure is wrapped, so fragment creation stops instead of going on without a
            // delegate.
            throw new RuntimeException(e);
        }

        // Enabled from the start; addCallback(this, ...) ties it to this fragment's lifecycle, so
        // back presses reach React only while the fragment is started and the callback goes away
        // when it is destroyed.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Log.d(TAG, "back button pressed");
                getReactDelegate().onBackPressed();
            }
        };

        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        NativoReflection.init(getActivity());

        // Both registrations use getReactNativeHost, so they come after mProps and the delegate
        // exist.
        registerReceiver();
        registerModuleListener();
    }


    @Override
    public void onResume() {
        super.onResume();
        NativoReflection.onResume();
        getReactDelegate().onHostResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        NativoReflection.onPause();
        getReactDelegate().onHostPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing moduleListener stops a later context initialization from attaching the
        // destroyed fragment to the module.
        unregisterReceiver();
        getReactDelegate().getReactInstanceManager().removeReactInstanceEventListener(moduleListener);
        getReactDelegate().onHostDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(SI_BUILD_PROPS, buildProps);
        outState.putBundle(SI_OPTIONAL_PROPS, optionalProps);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pass the new configuration to NativoReflection
        NativoReflection.onConfigurationChanged(newConfig);
        // The fragment's resources are updated before super and the React instance manager see the
        // change; afterwards an "onConfigurationChanged" broadcast carries the Configuration as
        // the "newConfig" extra.
        getResources().getConfiguration().updateFrom(newConfig);
        super.onConfigurationChanged(newConfig);
        getReactNativeHost().getReactInstanceManager().onConfigurationChanged(getActivity(), newConfig);
        //Notificate react app
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Each ActivityStarterModuleListener callback below forwards to the TaFragmentDelegate when
     * one is set and otherwise returns false, so without a delegate every request is reported as
     * not handled.
     */
    @Override
    public boolean isActionModeVisible() {
        if (delegate != null) {
            return delegate.isActionModeVisible();
        }
        return false;
    }

    @Override
    public boolean handleClose() {
        if (delegate != null) {
            return delegate.handleClose();
        }
        return false;
    }

    @Override
    public boolean handleOpenUrl(String url) {
        if (delegate != null) {
            return delegate.handleOpenUrl(url);
        }
        return false;
    }

    @Override
    public boolean handleTrackAction(Bundle props) {
        if (delegate != null) {
            return delegate.handleTrackAction(props);
        }
        return false;
    }

    @Override
    public boolean handleTokenExpired() {
        if (delegate != null) {
            return delegate.handleTokenExpired();
        }
        return false;
    }


    @Override
    public void onReload() {
        // You need to recreate(); the react fragment delegate to
        // load new js code, and restart reactnative
        try {
            if (getActivity() != null) {
                // Posted to the UI thread: TaReactNative is torn down first, then the delegate is
                // asked to recreate; without a delegate only the teardown happens, and errors are
                // printed.
                getActivity().runOnUiThread(() -> {
                    try {
                        TaReactNative.destroy();
                        if (delegate != null) {
                            delegate.recreate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This method triggers when it detects user interaction
    public void onUserInteraction() {
        // Broadcast with no extras; nothing is sent while the fragment is detached.
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.setAction("com.rennotra.onuserinteract");
            getActivity().sendBroadcast(intent);
        }
    }

    // Register a listener to the module Event listener
    private void registerModuleListener() {
        try {
            // Runs for each React context that initializes, fetching ActivityStarterModule and
            // making this fragment its listener.
            moduleListener = reactContext -> {
                try {
                    module = reactContext.getNativeModule(ActivityStarterModule.class);
                    if (module != null) {
                        module.setListener(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
            ReactInstanceManager manager = getReactNativeHost().getReactInstanceManager();
            manager.addReactInstanceEventListener(moduleListener);
            // a context already running (the activity was started again) takes this fragment now
            if (manager.getCurrentReactContext() != null) {
                moduleListener.onReactContextInitialized(manager.getCurrentReactContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Register receivers
    private void registerReceiver() {
        try {
            //Receivers
            if (taReceiver == null) {
                // Built only once, around the current instance manager, and reused if
                // registerReceiver runs again.
                taReceiver = new TaReceiver(getReactNativeHost().getReactInstanceManager());
            }
            if (getActivity() != null) {
                // From Android 13 the receiver is registered as not exported, so other apps cannot
                // deliver to it; older versions take no such flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getActivity().registerReceiver(taReceiver, TaReceiver.getBroadcastFilter(), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(taReceiver, TaReceiver.getBroadcastFilter());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        try {
            // Skipped when detached or never created; an error such as unregistering a receiver
            // that was never registered is printed.
            if (getActivity() != null && taReceiver != null) {
                getActivity().unregisterReceiver(taReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Setters return this so a caller can chain them while building the fragment.
     */
    public TaFragment setBuildProps(Bundle buildProps) {
        this.buildProps = buildProps;
        return this;
    }

    public TaFragment setOptionalProps(Bundle optionalProps) {
        this.optionalProps = optionalProps;
        return this;
    }

    public TaFragment setComponentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    public TaFragment setDelegate(TaFragmentDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public void keyDown(int keyCode, KeyEvent event) {
        // The action name is the only thing that tells listeners a press from a release;
        // TaKeyUtils sends the event itself.
        TaKeyUtils.sendKeysEvent(getActivity(), "com.rennotra.onkeyboardpress.down", event);
    }

    public void keyUp(int keyCode, KeyEvent event) {
        TaKeyUtils.sendKeysEvent(getActivity(), "com.rennotra.onkeyboardpress.up", event);
    }

    public void handleNewIntent(Intent intent) {
        Log.d(TAG, "new intent received");
        // Forward new intent to the receiver by sending broadcast
        try {
            // Check if new intent has props
            if (mProps.intentNotEmpty(intent)) {
                Bundle data = mProps.getPropsFromIntent(intent);
                Log.d(TAG, "new intent received props: " + data.toString());
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.rennotra.newsmemory.onnewintent");
                broadcastIntent.putExtra("data", data);
                getActivity().sendBroadcast(broadcastIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Forward new intent to the React instance manager
        try {
            // Kept in its own try so that a failure in the broadcast above does not stop the
            // instance manager from seeing the intent.
            mReactDelegate.getReactInstanceManager().onNewIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReactDelegate.onActivityResult(requestCode, resultCode, data, true);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A listener that returns false stays registered for later results.
        if (mPermissionListener != null && mPermissionListener.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults)) {
            mPermissionListener = null;
        }
    }

    @Override
    public int checkPermission(String permission, int pid, int uid) throws NullPointerException {
        return getActivity().checkPermission(permission, pid, uid);
    }

    @Override
    public int checkSelfPermission(String permission) throws NullPointerException {
        return getActivity().checkSelfPermission(permission);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        // Only one listener is held, so a new request replaces any pending one; the result comes
        // back through onRequestPermissionsResult above.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public @Nullable Bundle getInitProps() {
        try {
            // Rebuilt from the activity's current intent on each call; any failure, including a
            // detached fragment, gives null.
            return mProps.getPropsFromIntent(getActivity().getIntent());
        } catch (Exception e) {
            return null;
        }
    }
}
