/*
 * Holds a username and password and computes the password's MD5 at construction through
 * Utilities.md5, turning its checked error into a RuntimeException; only the username and digest
 * have getters.
 */
package mu.lab.tunet;

import mu.lab.tunet.util.Utilities;

/**
 * User Credential
 */
public class UserCredential {
    private String username, password, passwordMD5;

    public String getUsername() {
        return username;
    }

    public String getPasswordMD5() {
        return passwordMD5;
    }

    public UserCredential(String username, String password) {
        this.username = username;
        this.password = password;
        try {
            this.passwordMD5 = Utilities.md5(password);
        } catch (MissingPlatformFeatureError error) {
            throw new RuntimeException("MD5 failed", error);
        }
    }
}
