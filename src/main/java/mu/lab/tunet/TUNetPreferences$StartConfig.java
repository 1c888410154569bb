/*
 * Three start modes, each pairing an auto-start flag with an auto-service flag; TUNetPreferences
 * saves them by ordinal, so reordering these constants changes what saved integers mean.
 */
package mu.lab.tunet;

/**
 * Start Config
 */
public enum TUNetPreferences$StartConfig {
    AutoStart_AutoService(true, true),
    ManualStart_AutoService(false, true),
    ManualStart_ManualService(false, false);
    boolean autoStartConfig, autoServiceConfig;

    TUNetPreferences$StartConfig(boolean autoStartConfig, boolean autoServiceConfig) {
        this.autoStartConfig = autoStartConfig;
        this.autoServiceConfig = autoServiceConfig;
    }

    public boolean getAutoStartConfig() {
        return this.autoStartConfig;
    }

    public boolean getAutoServiceConfig() {
        return this.autoServiceConfig;
    }

}
