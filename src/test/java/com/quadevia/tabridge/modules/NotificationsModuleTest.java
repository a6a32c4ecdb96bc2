/*
 * Tests the notifications module with real channels and notifications, read back through the
 * shadowed notification manager. AsyncTask work is sent to a paused executor, so displaying a
 * notification runs only when display() calls runAll() and then idles the main looper. Each
 * promise clears the shared resolved and rejected slots first, so each check sees only the latest
 * call.
 */
package com.quadevia.tabridge.modules;

import static com.rennotra.SplashActivityTest.idle;
import static com.rennotra.SplashActivityTest.launch;
import static com.rennotra.SplashActivityTest.react;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.quadevia.tabridge.R;
import com.quadevia.tabridge.TaReactNative;
import com.rennotra.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationsModuleTest {
    /**
     * Holds AsyncTask work until runAll(), so display work runs at a point the test controls.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private final Object[] resolved = new Object[1];
    private final Object[] rejected = new Object[1];
    private NotificationsModule module;
    private ShadowNotificationManager notifications;

    @Before
    public void startApp() {
        // Must run before the activity launches so that every AsyncTask uses the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        SplashActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        module = react(activity).getNativeModule(NotificationsModule.class);
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stopApp() {
        TaReactNative.destroy();
    }

    private Promise promise() {
        resolved[0] = rejected[0] = null;
        return new PromiseImpl(args -> resolved[0] = args[0], args -> rejected[0] = args[0]);
    }

    /**
     * Arguments are key-value pairs; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static WritableMap map(String... keyValues) {
        WritableMap map = new WritableNativeMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.putString(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Runs the queued background work and then the main looper, so the notification is posted by
     * the time this returns.
     */
    private void display(WritableMap payload) {
        module.displayNotification(payload, promise());
        background.runAll();
        idle();
    }

    @Test
    public void channelDisplayAndRemoval() {
        WritableMap channel = map("id", "news", "name", "News", "description", "Breaking news");
        channel.putInt("importance", NotificationManager.IMPORTANCE_HIGH);
        module.createChannel(channel, promise());
        assertEquals("created: news", resolved[0]);
        NotificationChannel created = notifications.getNotificationChannels().get(0);
        assertEquals("News", created.getName());
        assertEquals("Breaking news", created.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, created.getImportance());
        // Creating the same channel again resolves with "news already exists" rather than
        // rejecting.
        module.createChannel(channel, promise());
        assertEquals("news already exists", resolved[0]);

        WritableMap payload = map("message_id", "m1", "channelId", "news", "title", "Title",
                "body", "Body", "subtitle", "Sub", "sound", "default");
        payload.putMap("data", map("article", "42"));
        display(payload);
        assertNull(rejected[0]);
        // Notifications are posted under the hash of message_id, so removal by the same id finds
        // them.
        Notification shown = notifications.getNotification("m1".hashCode());
        assertEquals("news", shown.getChannelId());
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Sub", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("42", shown.extras.getString("article"));
        assertEquals(R.drawable.icon_push, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());
        // Tapping the notification must open the splash activity with the message id as an extra.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("m1", tap.getStringExtra("message_id"));

        // a sound name with no extension and no raw resource
        display(map("message_id", "m2", "channelId", "news", "sound", "chime"));
        assertNull(rejected[0]);
        assertNotNull(notifications.getNotification("m2".hashCode()));

        module.removeDeliveredNotification("m1", promise());
        module.removeDeliveredNotification("m2", promise());
        // Removing both ids leaves no notification.
        assertEquals(0, notifications.size());
    }

    @Test
    public void rejectsChannelWithoutIdAndPayloadWithoutMessageId() {
        module.createChannel(map("name", "News"), promise());
        // A channel without an id rejects and creates nothing.
        assertEquals("missing id", ((ReadableMap) rejected[0]).getString("message"));
        assertEquals(0, notifications.getNotificationChannels().size());

        display(map("title", "Title"));
        // A payload without message_id is rejected with this code during the background work, and
        // nothing is shown.
        assertEquals("notification/display_notification_error", ((ReadableMap) rejected[0]).getString("code"));
        assertEquals(0, notifications.size());
    }
}
