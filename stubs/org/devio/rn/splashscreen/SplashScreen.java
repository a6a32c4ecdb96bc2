// Stand-in for react-native-splash-screen: the app calls a show(Activity, String) that the
// published package does not have. Shows a full-screen splash dialog in that colour.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class SplashScreen {
  private static Dialog splashDialog;

  public static void show(final Activity activity, final String color) {
    activity.runOnUiThread(() -> {
      if (!activity.isFinishing()) {
        splashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        View view = new View(activity);
        view.setBackgroundColor(Color.parseColor(color));
        splashDialog.setContentView(view);
        splashDialog.setCancelable(false);
        splashDialog.show();
      }
    });
  }
}
