/*
 * Broadcasts a key press to other components: sendKeysEvent copies the fields of a KeyEvent into a
 * Bundle and sends it as the "data" extra of an Intent carrying the caller's action.
 */
package com.quadevia.tabridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class TaKeyUtils {

    public static void sendKeysEvent(Activity context, String action, KeyEvent event) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("data", getKeysBundle(event));
            context.sendBroadcast(intent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private static Bundle getKeysBundle(KeyEvent event) {
        Bundle bundle = new Bundle();
        try {
            // Any exception from reading the display label is swallowed, so the bundle just lacks
            // "label" while the other fields are still written.
            bundle.putString("label", String.valueOf(event.getDisplayLabel()));
        } catch (Exception e) {
        }
        bundle.putString("number", String.valueOf(event.getNumber()));
        bundle.putString("characters", event.getCharacters());
        // Both times are long milliseconds stored as doubles, so receivers must read them with
        // getDouble.
        bundle.putDouble("downTime", event.getDownTime());
        bundle.putDouble("eventTime", event.getEventTime());
        bundle.putInt("keyCode", event.getKeyCode());
        bundle.putInt("unicodeChar", event.getUnicodeChar());
        bundle.putInt("repeatCount", event.getRepeatCount());
        return bundle;
    }
}
