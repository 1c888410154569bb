package mu.lab.tunet.exp.records;

/**
 * The kinds of Wi-Fi records.
 */
public enum WifiDataType {
    SupplicantState
}
