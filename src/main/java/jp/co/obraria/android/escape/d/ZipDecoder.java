/*
 * Extracts a zip archive into a directory, using a password that is decoded from its stored
 * encoded form on each unzip call.
 */
package jp.co.obraria.android.escape.d;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipDecoder {

    private String encodedPassword;

    public void setEncodedPassword(String encodedPassword) {
        this.encodedPassword = encodedPassword;
    }

    public boolean unzip(final String srcFileName, final String destDir)
            throws CloneNotSupportedException {
        // setEncodedPassword must run first; the password is decoded even when the archive is not
        // encrypted.
        String password = Codec.decode(encodedPassword);

        try {
            ZipFile zip = new ZipFile(srcFileName);
            if (zip.isEncrypted()) {
                zip.setPassword(password);
            }
            // Writes every entry into destDir. Any ZipException, including a wrong password, makes
            // the method return false.
            zip.extractAll(destDir);
            AppUtils.debugLog("decodeZip:Success");
        } catch (ZipException e) {
            AppUtils.debugLog("decodeZip:Exception");
            e.printStackTrace();
            AppUtils.debugLog("decodeZip:Error");
            return false;
        }
        return true;
    }
}
