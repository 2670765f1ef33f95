/*
 * Records every posted notification as "title:text" before passing it on to the normal shadow.
 */
package com.sellalin.kai.watchat;

import android.app.Notification;
import android.app.NotificationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the text of every notification posted, since the app cancels each one right after. */
@Implements(NotificationManager.class)
public class RecordingNotificationManager extends ShadowNotificationManager {

    /**
     * A copy-on-write list, so tests can read it while posts are being added without a
     * ConcurrentModificationException.
     */
    final List<String> posted = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void notify(int id, Notification notification) {
        // A missing title or text shows up as "null" in the entry.
        posted.add(notification.extras.getString(Notification.EXTRA_TITLE) + ":" + notification.extras.getString(Notification.EXTRA_TEXT));
        super.notify(id, notification);
    }
}
