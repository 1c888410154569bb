package mu.lab.tunet;

/**
 * Login Method
 */
public enum TUNetPreferences$LoginMethod {
    /**
     * Stored by ordinal under login_mode; keep the constant order.
     */
    Web, SRun
}
