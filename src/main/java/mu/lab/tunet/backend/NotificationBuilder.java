/*
 * Builds the ongoing, publicly visible status notification for the backend. create checks whether
 * the device runs MIUI. If it does, it fills a custom RemoteViews layout; otherwise it uses the
 * standard title, text, icon and accent colour fields. Both paths share the same tap intent and
 * status category.
 */
package mu.lab.tunet.backend;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mu.lab.tunet.R;
import mu.lab.tunet.util.DeviceUtilities;

/**
 * Factory class for creating ongoing status notifications.
 */
final public class NotificationBuilder
{
    static private Notification buildSimple(String title, String message, int iconResID, int color,
                                            PendingIntent pin, Context context)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // setOngoing keeps the user from swiping the notification away, so the caller has to
        // replace or cancel it.
        builder.setOngoing(true)
               .setContentTitle(title)
               .setContentText(message)
               .setSmallIcon(iconResID)
               .setColor(color)
               .setContentIntent(pin)
               .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
               .setCategory(NotificationCompat.CATEGORY_STATUS);

        return builder.build();
    }

    // Notification with a custom layout, used on MIUI.
    static private Notification buildCustomView(String title, String message, int iconResID, PendingIntent pin, Context context)
    {
        // No colour is applied on this path, because create does not pass one. The layout supplies
        // its own title, text, icon and clock.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_controller_miui);
        rv.setTextViewText(R.id.title, title);
        rv.setTextViewText(R.id.text, message);
        rv.setImageViewResource(R.id.icon, iconResID);

        // Shows the current time in the header of the view.
        rv.setTextViewText(R.id.time, new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));

        // The HH:mm text set above is fixed when the notification is built and changes only when
        // create is called again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // setContent replaces the standard content area with the custom layout, so no content
        // title or text is set on the builder.
        builder.setOngoing(true)
               .setSmallIcon(iconResID)
               .setContentIntent(pin)
               .setContent(rv)
               .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
               .setCategory(NotificationCompat.CATEGORY_STATUS);

        return builder.build();
    }

    static Notification create(String title, String message, int iconResID, int color, PendingIntent pin, Context context)
    {
        if (DeviceUtilities.isMiui())
            return buildCustomView(title, message, iconResID, pin, context);
        else
            return buildSimple(title, message, iconResID, color, pin, context);
    }

    static final String LogTag = NotificationBuilder.class.getName();
}
