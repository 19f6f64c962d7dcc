package rs.launcher3.notification;

import android.service.notification.NotificationListenerService;

/**
 * The launcher's notification listener; the settings screen sends the user to grant it access.
 */
public class NotificationListener extends NotificationListenerService {
}
