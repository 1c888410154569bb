package mu.lab.tunet;

/**
 * NAT (Network Address Translation) Router Type
 */
public enum TUNetPreferences$NATRouterType {
    /**
     * On-Campus with Auto Connect
     */
    OnCampusAutoConnectEnabled,
    /**
     * On-Campus without Auto Connect
     */
    OnCampusAutoConnectDisabled,
    /**
     * Off-Campus router
     */
    OffCampus,
    /**
     * Unknown NAT Router Type
     */
    Unknown
}
