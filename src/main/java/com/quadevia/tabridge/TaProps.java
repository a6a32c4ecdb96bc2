/*
 * Assembles the prop bundle handed to the React app: build props, then optional props, then device
 * values, and finally a url taken from a launch intent. intentNotEmpty decides whether an intent
 * carries usable data, and getBundleFromIntent turns either a universal-link URI or the intent
 * extras into one url string.
 */
package com.quadevia.tabridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.quadevia.tabridge.utils.TaUtils;

class TaProps {
    private final static String TAG = "TA_INTENT_UTILS";
    private final Context mContext;
    private Bundle buildProps;
    private Bundle optionalProps;

    public TaProps(Context context) {
        mContext = context;
    }

    //Get props with new data from intent
    public Bundle getPropsFromIntent(Intent intent) throws Exception {
        // Intent data is added last, so its url overrides any url key from the build or optional
        // props.
        Bundle props = getProps();
        Bundle intentBundle = new Bundle();
        if (intentNotEmpty(intent)) {
            intentBundle = getBundleFromIntent(intent);
            props.putAll(intentBundle);
        }
        arePropsValid(intentBundle);

        return props;
    }

    public boolean arePropsValid(Bundle intentProps) {
        boolean isBuildEmpty = buildProps.isEmpty();
        boolean isOptionalEmpty = optionalProps.isEmpty();
        boolean isIntentEmpty = intentProps.isEmpty();

        return isBuildEmpty || isIntentEmpty;
    }

    public String getVersionName() {
        return getProps().getString("appVersionName");
    }

    public String getUniversalLinks() {
        return getProps().getString("universalLinks");
    }

    public String getUrlSchema() {
        return getProps().getString("androidUrlSchema");
    }

    public boolean intentNotEmpty(Intent intent) {
        // Starts as empty; a universal-link URI or matching extras clear it. The universalLinks
        // prop must be set whenever an intent has a URI, because equals is called on it.
        boolean isempty = true;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && getUniversalLinks().equals(uri.getHost())) {
                isempty = false;
            }

            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                // Once the URI has matched, this stays false; otherwise a non-blank "path", or
                // non-blank "machine" and "pSetup" together, make the intent count as non-empty.
                isempty = isempty
                        && !(bundle.containsKey("path") && !bundle.getString("path").isEmpty())
                        && !(bundle.containsKey("machine")
                        && !bundle.getString("machine", "").isEmpty()
                        && bundle.containsKey("pSetup")
                        && !bundle.getString("pSetup", "").isEmpty());
            }
        }

        Log.d(TAG, "intent is empty: " + isempty);

        return !isempty;
    }

    public void setBuildProps(Bundle props) {
        buildProps = props;
    }

    public void setOptionalProps(Bundle props) {
        optionalProps = props;
    }

    private Bundle getProps() {
        Bundle data = new Bundle();

        //Add built props
        if (buildProps != null) {
            // Optional props overwrite build props with the same key, and the device values below
            // overwrite both.
            data.putAll(buildProps);
        }

        //Add optional props
        if (optionalProps != null) {
            data.putAll(optionalProps);
        }

        //Add auto generated props
        try {
            // A failure here leaves the values set before it and skips the rest.
            data.putDouble("densityDPI", TaUtils.getDensityDpi(mContext));
            data.putBoolean("isKindle", TaUtils.isKindle());
            data.putBoolean("isHuawei", TaUtils.isHuawei());
            data.putString("webviewPackageName", TaUtils.getSystemWebView(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    private Bundle getBundleFromIntent(Intent intent) {
        Bundle data = new Bundle();

        if (intent != null) {
            Uri uri = intent.getData();

            // A universal-link URI takes precedence, and its full string becomes the url; extras
            // are then ignored.
            if (uri != null && getUniversalLinks().equals(uri.getHost())) {
                data.putString("url", uri.toString());
            } else if (intent.getExtras() != null && intent.getExtras().size() > 0) {
                Bundle bundle = intent.getExtras();
                String path = bundle.getString("path", "load");
                StringBuilder url = new StringBuilder(getUrlSchema() + "://" + path + "/?");
                for (String key : bundle.keySet()) {
                    if (!excludeKey(key)) {
                        url.append(Uri.encode(key)).append("=").append(Uri.encode(String.valueOf(bundle.get(key)))).append("&");
                    }
                }
                data.putString("url", url.toString());
            }
        }
        return data;
    }

    /**
     * Keys added by the platform or browsers are left out of the query string.
     */
    private boolean excludeKey(String key) {
        return (
                key.startsWith("org.chromium")
                        || key.startsWith("android.intent")
                        || key.startsWith("com.android.browser")
        );
    }
}
