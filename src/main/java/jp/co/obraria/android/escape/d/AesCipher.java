/*
 * Encrypts strings with AES in CBC mode and returns Base64 text, using a key and IV built once in
 * the constructor from Codec-decoded constants. Every call uses the same key and IV, so decrypting
 * needs only those two values.
 */
package jp.co.obraria.android.escape.d;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;

public class AesCipher {

    private final SecretKey key;
    private final IvParameterSpec iv;
    private boolean ivAfterData = false;

    public AesCipher() {
        String k = Codec.decode("MjMZLxQnCy0kEFcEKzQJDyUGVjMvECY7Iiw2CCJXLSAAg4");
        String i = Codec.decode("LQcLKwAEFxsGBwo4Iy8SIAAQN");
        // getBytes uses the platform default charset. The key bytes must have a valid AES key
        // length (16, 24 or 32) and the IV must be 16 bytes; otherwise init throws and encrypt
        // returns null.
        key = new SecretKeySpec(k.getBytes(), "AES");
        iv = new IvParameterSpec(i.getBytes());
    }

    public String encrypt(String input) {
        try {
            // A new Cipher is made on each call, so calls share no cipher state.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            if (iv != null) {
                cipher.init(Cipher.ENCRYPT_MODE, key, iv);
                // PKCS7 pads to whole 16-byte blocks: a 20-byte input becomes 32 ciphertext bytes,
                // which Base64 turns into 44 characters on one line. The IV is not included in the
                // output.
                return Base64.encodeToString(cipher.doFinal(input.getBytes()), Base64.NO_WRAP);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
                byte[] encryptedData = cipher.doFinal(input.getBytes());
                byte[] ivCipher = cipher.getIV();
                byte[] buffer = new byte[ivCipher.length + encryptedData.length];
                if (ivAfterData) {
                    System.arraycopy(encryptedData, 0, buffer, 0, encryptedData.length);
                    System.arraycopy(ivCipher, 0, buffer, encryptedData.length, ivCipher.length);
                } else {
                    System.arraycopy(ivCipher, 0, buffer, 0, ivCipher.length);
                    System.arraycopy(encryptedData, 0, buffer, ivCipher.length, encryptedData.length);
                }
                return Base64.encodeToString(buffer, Base64.NO_WRAP);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException
                | BadPaddingException | IllegalBlockSizeException
                | InvalidKeyException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught exceptions; a null input throws
        // NullPointerException instead.
        return null;
    }
}
