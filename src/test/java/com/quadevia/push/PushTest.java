/*
 * Exercises push handling end to end: messages are handed to the messaging service as receive
 * intents, and the tests then check what reached JavaScript, the push store, the notification
 * manager and the cloud messaging module. Most tests launch the splash activity through start()
 * and reach the module through its React context, but some deliver pushes before any activity
 * exists, to cover pushes received while the app is closed or in the background. Events sent to
 * JavaScript are read back from the recorded JS calls, and each promise writes into the shared
 * two-slot result array, which promise() clears first.
 */
package com.quadevia.push;

import static com.rennotra.SplashActivityTest.idle;
import static com.rennotra.SplashActivityTest.launch;
import static com.rennotra.SplashActivityTest.react;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.quadevia.tabridge.TaReactNative;
import com.rennotra.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
  /**
   * One hour in milliseconds, used to backdate sent times; TTL extras are given in seconds
   * instead.
   */
  private static final long HOUR = 3600 * 1000;
  private final Application application = RuntimeEnvironment.getApplication();
  /**
   * Slot 0 holds the last resolved value and slot 1 the message of the last rejection; promise()
   * clears both, so only the latest call shows.
   */
  private final Object[] result = new Object[2];
  private ActivityController<SplashActivity> app;
  private ReactContext context;
  private CloudMessagingModule module;

  @After
  public void stopApp() {
    TaReactNative.destroy();
  }

  private void start(Intent intent) {
    app = launch(intent);
    context = react(app.get());
    module = context.getNativeModule(CloudMessagingModule.class);
  }

  /**
   * Extras come in key-value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
   * Because putExtra replaces a key, a pair such as "google.sent_time" overrides the current time
   * set above, which is how the TTL test backdates messages.
   */
  private static Intent message(String id, String... extras) {
    Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", id)
      .putExtra("google.sent_time", String.valueOf(System.currentTimeMillis()));
    for (int i = 0; i < extras.length; i += 2) {
      intent.putExtra(extras[i], extras[i + 1]);
    }
    return intent;
  }

  private static void deliver(Intent intent) {
    // Creates the service and starts it once with the intent, then idles so any work it posted
    // finishes before the caller asserts.
    Robolectric.buildService(CloudMessagingService.class, intent).create().startCommand(0, 1);
    idle();
  }

  private Promise promise() {
    result[0] = result[1] = null;
    return new PromiseImpl(args -> result[0] = args[0], args -> result[1] = ((ReadableMap) args[0]).getString("message"));
  }

  /**
   * Keeps only recorded calls shaped as ("emit", event, payload) and returns their payloads in
   * order.
   */
  private List<Object> emitted(String event) {
    List<Object> data = new ArrayList<>();
    for (Object[] call : context.getJSCalls()) {
      if (call[0].equals("emit") && call[1].equals(event)) {
        data.add(call[2]);
      }
    }
    return data;
  }

  /**
   * Replays the last permission request the activity made with one grant result, as if the user
   * had answered the system dialog.
   */
  private void answerPermission(int grant) {
    ShadowActivity.PermissionsRequest request = shadowOf(app.get()).getLastRequestedPermission();
    app.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
  }

  @Test
  public void deliveredMessageAndNewTokenReachJs() {
    start(null);
    // The same message id is delivered twice; only one message event may reach JS. The first
    // copy's loc args are a JSON array text, and "b" must come back as element 1 of a real array.
    deliver(message("m1", "gcm.notification.title", "Hi", "article", "42", "gcm.notification.title_loc_args", "[\"a\",\"b\"]"));
    deliver(message("m1", "gcm.notification.title", "Hi", "article", "42"));
    assertEquals(1, emitted(PushHandler.MESSAGE_EVENT).size());
    ReadableMap js = (ReadableMap) emitted(PushHandler.MESSAGE_EVENT).get(0);
    assertEquals("m1", js.getString("messageId"));
    assertEquals("42", js.getMap("data").getString("article"));
    assertEquals("Hi", js.getMap("notification").getString("title"));
    assertEquals("b", js.getMap("notification").getArray("titleLocArgs").getString(1));
    assertEquals("42", PushStore.readPush(context, "m1").toMap().getMap("data").getString("article"));

    module.getToken(null, promise());
    idle();
    // getToken starts a service with the new token; delivering that intent must emit exactly the
    // token the promise resolved with.
    deliver(shadowOf(application).getNextStartedService());
    assertEquals(Collections.singletonList(result[0]), emitted(PushHandler.NEW_TOKEN_EVENT));
  }

  @Test
  public void inBackgroundOnlyDataMessagesStartTheHeadlessTask() {
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    process.pid = Process.myPid();
    process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    // Marks this process as cached so the push code sees the app as being in the background.
    shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    deliver(message("m3", "gcm.notification.title", "Hi"));
    // A message with a notification title starts no service in the background.
    assertNull(shadowOf(application).getNextStartedService());

    deliver(message("m4", "article", "42"));
    // A data-only message starts the headless service, which must hold a wake lock while its task
    // runs and must not also emit a message event.
    ServiceController<PushHeadless> headless = Robolectric.buildService(PushHeadless.class,
      shadowOf(application).getNextStartedService()).create().startCommand(0, 1);
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    // The headless task runs in a React context reached through the host, not through an activity,
    // so the JS calls are read there.
    context = TaReactNative.getInstance().getHost(application, null).getReactInstanceManager().getCurrentReactContext();
    Object[] task = context.getJSCalls().get(0);
    assertEquals("startHeadlessTask", task[0]);
    assertEquals("TaHeadlessTask", task[2]);
    assertEquals("42", ((ReadableMap) task[3]).getMap("data").getString("article"));
    assertTrue(emitted(PushHandler.MESSAGE_EVENT).isEmpty());
    headless.destroy();
  }

  @Test
  public void cloudMessagingModuleThroughTheApp() {
    // The push is delivered before any activity exists, then the app is opened with that message
    // id the way tapping the notification would.
    deliver(message("m2", "article", "42"));
    start(new Intent().putExtra("google.message_id", "m2").putExtra("article", "42"));
    module.getInitialNotification(promise());
    assertEquals("42", ((ReadableMap) result[0]).getMap("data").getString("article"));
    module.getInitialNotification(promise());
    // A second read rejects, so the initial notification is handed out only once.
    assertNotNull(result[1]);

    module.hasPermission(promise());
    assertEquals(1, result[0]);
    module.requestPermission(promise());
    answerPermission(PackageManager.PERMISSION_GRANTED);
    assertNotNull(result[0]);

    module.getToken(null, promise());
    idle();
    String token = (String) result[0];
    module.getToken(null, promise());
    idle();
    // A second getToken returns the cached token; only after deleteToken does a different token
    // come back.
    assertEquals(token, result[0]);
    module.deleteToken(null, promise());
    idle();
    module.getToken(null, promise());
    idle();
    assertNotEquals(token, result[0]);

    deliver(message("m6", "article", "7"));
    // A new intent to the running activity with a stored message id must emit the opened event
    // with that push's data.
    app.newIntent(new Intent().putExtra("google.message_id", "m6"));
    ReadableMap opened = (ReadableMap) emitted("push_notification_opened").get(0);
    assertEquals("7", opened.getMap("data").getString("article"));
  }

  @Test
  public void deniedOrDismissedPermissionRejects() {
    start(null);
    module.requestPermission(promise());
    ShadowActivity.PermissionsRequest dismissed = shadowOf(app.get()).getLastRequestedPermission();
    // Empty arrays stand for a dismissed dialog, and the promise rejects as it does for an
    // explicit denial.
    app.get().onRequestPermissionsResult(dismissed.requestCode, new String[0], new int[0]);
    assertEquals("POST_NOTIFICATIONS Rejected", result[1]);
    module.requestPermission(promise());
    answerPermission(PackageManager.PERMISSION_DENIED);
    assertEquals("POST_NOTIFICATIONS Rejected", result[1]);
    shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
    module.requestPermission(promise());
    // With a rationale to show, the module rejects at once with a different message and there is
    // no dialog to answer.
    assertEquals("The user has denied notification", result[1]);
  }

  @Test
  public void storedPushesPastTheirTtlAreDroppedWithTheirNotifications() {
    long now = System.currentTimeMillis();
    // "old" has no TTL and was sent 73 hours ago. "long" carries 360000 seconds (100 hours) and is
    // 80 hours old, so it stays. "fcm" carries 2419200 seconds, which is 28 days.
    deliver(message("old", "google.sent_time", String.valueOf(now - 73 * HOUR)));
    deliver(message("long", "google.sent_time", String.valueOf(now - 80 * HOUR), "google.ttl", String.valueOf(100 * 3600)));
    deliver(message("fcm", "google.sent_time", String.valueOf(now - 80 * HOUR), "google.ttl", "2419200"));
    deliver(message("new"));
    NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    // Notifications are posted under the hash of the message id, which lets the cleanup find the
    // notification that belongs to each stored push.
    notifications.notify("old".hashCode(), new Notification());
    notifications.notify("new".hashCode(), new Notification());
    start(null);
    module.getInitialNotification(promise());
    // Started with no push extras, so there is no initial notification to return.
    assertEquals("app not opened by push", result[1]);

    module.clearOldStoredNotifications(promise());
    assertNull(PushStore.readPush(context, "old"));
    assertNotNull(PushStore.readPush(context, "long"));
    assertNotNull(PushStore.readPush(context, "fcm"));
    assertNotNull(PushStore.readPush(context, "new"));
    // Dropping "old" also cancels its notification, while the notification for the fresh push
    // stays.
    assertNull(shadowOf(notifications).getNotification("old".hashCode()));
    assertNotNull(shadowOf(notifications).getNotification("new".hashCode()));
  }
}
