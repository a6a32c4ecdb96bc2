// Stand-in for React Native (its runtime is native code no JVM loads): see README.
// Starts the task in the React context (recorded as AppRegistry.startHeadlessTask) with a wake lock held.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.modules.appregistry.AppRegistry;

public abstract class HeadlessJsTaskService extends Service {
  private static PowerManager.WakeLock sWakeLock;
  private static int nextTaskId = 1;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
    if (taskConfig != null) {
      startTask(taskConfig);
      return START_REDELIVER_INTENT;
    }
    return START_NOT_STICKY;
  }

  @Nullable
  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    return null;
  }

  public static void acquireWakeLockNow(Context context) {
    if (sWakeLock == null || !sWakeLock.isHeld()) {
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getCanonicalName());
      sWakeLock.setReferenceCounted(false);
      sWakeLock.acquire();
    }
  }

  /**
   * Tasks are never tracked to completion in this stub, so the service does not stop itself. React
   * Native, by contrast, calls stopSelf once its active headless tasks have finished.
   */
  protected void startTask(HeadlessJsTaskConfig taskConfig) {
    acquireWakeLockNow(this);
    ReactInstanceManager reactInstanceManager = getReactNativeHost().getReactInstanceManager();
    if (reactInstanceManager.getCurrentReactContext() == null) {
      reactInstanceManager.createReactContextInBackground();
    }
    reactInstanceManager.getCurrentReactContext().getJSModule(AppRegistry.class)
        .startHeadlessTask(nextTaskId++, taskConfig.getTaskKey(), taskConfig.getData());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (sWakeLock != null) {
      sWakeLock.release();
    }
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  protected abstract ReactNativeHost getReactNativeHost();
}
