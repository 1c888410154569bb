/*
 * Encrypts and decrypts preference strings with PBEWithMD5AndDES, using a fixed password array and
 * the device's ANDROID_ID as salt. The ANDROID_ID is read through TUNetPreferences.mContext, so
 * TUNetPreferences.initialize must have set that context before either method runs. encrypt
 * returns Base64 without line breaks and decrypt reverses it. Both log and then rethrow any
 * failure as a RuntimeException. Because the salt comes from the device, a value stored under one
 * ANDROID_ID does not decrypt to the same text under another.
 */
package mu.lab.tunet;

import android.provider.Settings;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import mu.lab.logging.Logger;

/**
 * TUNet Security
 */
final class TUNetPreferences$Security {
    /**
     * a secret password array
     */
    private static final char[] SECRET_PASSWORD = "YOUR_SECRET_PASSWORD".toCharArray();

    /**
     * encrypt something with {@code ANDROID_ID} as salt
     *
     * @param s data need to be encrypted
     * @return base64 value of encrypted data
     */
    static String encrypt(String s) {
        try {
            // A null input encrypts an empty byte array, so encrypt(null) stores ciphertext that
            // decrypt later turns into "" rather than null.
            byte[] text = s != null ? s.getBytes("utf-8") : new byte[]{};
            byte[] salt = Settings.Secure.getString(TUNetPreferences.mContext.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf-8");
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            // The 10 is the iteration count; decrypt must use the same salt and count or the
            // derived key differs.
            SecretKey secretKey = secretKeyFactory.generateSecret(new PBEKeySpec(SECRET_PASSWORD, salt, 10));    //magic number: 10
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            // The same salt and count are passed again as cipher parameters so the cipher's key
            // derivation matches the key spec.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new PBEParameterSpec(salt, 10));
            byte[] crypted = cipher.doFinal(text);
            return new String(Base64.encode(crypted, Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            Logger.error(TUNetPreferences.LOG_TAG, "cannot encrypt the value");
            throw new RuntimeException(e);
        }
    }

    /**
     * decrypt something with {@code ANDROID_ID} as salt
     *
     * @param base64Crypted data need to be decrypted
     * @return decrypted data string
     */
    static String decrypt(String base64Crypted) {
        // Null in, null out: loadCredential relies on this to treat an absent preference entry as
        // a missing credential.
        if (base64Crypted == null) return null;
        try {
            // DEFAULT decoding also accepts the NO_WRAP output that encrypt produces.
            byte[] crypted = Base64.decode(base64Crypted, Base64.DEFAULT);
            byte[] salt = Settings.Secure.getString(TUNetPreferences.mContext.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes("utf-8");
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey secretKey = factory.generateSecret(new PBEKeySpec(SECRET_PASSWORD, salt, 10));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, secretKey, new PBEParameterSpec(salt, 10));
            byte[] text = pbeCipher.doFinal(crypted);
            return new String(text, "utf-8");
        } catch (Exception e) {
            Logger.error(TUNetPreferences.LOG_TAG, "cannot decrypt the value");
            throw new RuntimeException(e);
        }
    }
}
