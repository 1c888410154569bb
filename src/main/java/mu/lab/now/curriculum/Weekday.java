package mu.lab.now.curriculum;

/**
 * Days of the week in pager order, starting from Monday.
 */
enum Weekday {
    /**
     * Ordinals are pager positions, so reordering these shifts which page counts as today.
     */
    Monday,
    Tuesday,
    Wednesday,
    Thursday,
    Friday,
    Saturday,
    Sunday
}
