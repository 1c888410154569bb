package mu.lab.tunet;

/**
 * Style of Notification
 */
public enum TUNetPreferences$NotificationStyle {
    /**
     * Stored by ordinal under notification_style; keep the constant order.
     */
    Hall, Meow
}
