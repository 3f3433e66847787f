package jp.co.obraria.android.escape.d;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;

public class ZipDecoder {

    private String encodedPassword;

    public void setEncodedPassword(String encodedPassword) {
        this.encodedPassword = encodedPassword;
    }

    public boolean unzip(final String srcFileName, final String decodedFileName)
            throws CloneNotSupportedException {
        String password = Codec.decode(encodedPassword);

        try {
            a.a.a.a.b zip = new a.a.a.a.b(srcFileName);
            if (zip.a()) {
                zip.b(password);
            }
            zip.a(decodedFileName);
            AppUtils.discard("decodeZip:Success");
        } catch (a.a.a.c.a_2 e) {
            AppUtils.discard("decodeZip:Exception");
            e.printStackTrace();
            AppUtils.discard("decodeZip:Error");
            return false;
        }
        return true;
    }
}
