/*
 * Checks that the application starts with guide version 0 and no stored credentials. It then
 * checks that setCredentials keeps the username out of both the stored preference string and its
 * Base64-decoded bytes. Finally, a second onCreate() must read the username and password back and
 * expose the MD5 hex of the password as the second credential.
 */
package mu.lab.tunet;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TUNetApplicationTest {

    @Test
    public void startsAndKeepsCredentialsEncrypted() throws Exception {
        TUNetApplication app = TUNetApplication.getInstance();
        assertEquals(0, TUNetApplication.getGuideVersion());
        assertFalse(TUNetApplication.hasStoredCredentials());

        TUNetApplication.setCredentials("alice", "secret");
        String stored = app.getSharedPreferences("TUNet", Context.MODE_PRIVATE).getString("uidBASE64", null);
        assertFalse(stored.contains("alice"));
        // ISO-8859-1 maps every byte to exactly one char, so any byte sequence decodes and a plain
        // copy of the name would still be found.
        assertFalse(new String(Base64.decode(stored, Base64.DEFAULT), "ISO-8859-1").contains("alice"));

        // a new start reads the credentials back through decryption
        app.onCreate();
        assertTrue(TUNetApplication.hasStoredCredentials());
        assertEquals("alice", TUNetApplication.getUsername());
        assertEquals("secret", TUNetApplication.getPassword());
        assertEquals(mu.lab.tunet.util.Utilities.md5Hex("secret"), TUNetApplication.getCredentials().second);
    }
}
