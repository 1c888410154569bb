package logging;

/**
 * Specifiers for writing mode.
 */
enum WriteMode {
    /**
     * Append previous files.
     */
    APPEND,

    /**
     * Clear previous data.
     */
    CLEAR
}
