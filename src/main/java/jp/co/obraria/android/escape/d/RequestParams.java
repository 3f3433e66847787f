/*
 * Builds the encrypted body for a server request. The constructor gathers app and device details
 * once, and buildRequest merges them with the caller's pairs into JSON, URL-encodes it as UTF-8
 * and encrypts it with AesCipher into Base64 text. Each buildRequest call overwrites rawParams and
 * encryptedParams, which encryptParams reads and writes.
 */
package jp.co.obraria.android.escape.d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.obraria.android.kidtreasure01.AppUtils;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class RequestParams {

    private String packageName = null;
    private String versionName = null;
    private String hardware = null;
    private String encryptedParams = null;
    private String osName = null;
    private String osVersion = null;
    private String rawParams = null;
    private String uuid = null;

    public RequestParams(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // If this lookup throws, every field stays null because all assignments come after it,
            // and buildRequest then sends only the caller's pairs.
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            versionName = packageInfo.versionName;
            osName = "android";
            osVersion = Build.VERSION.RELEASE;
            hardware = Build.HARDWARE;
            uuid = AppUtils.getAppKey(context);
            packageName = context.getPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void encryptParams() {
        if (rawParams != null && rawParams.length() > 0) {
            AesCipher cipher = new AesCipher();
            encryptedParams = cipher.encrypt(rawParams);
        }
    }

    /**
     * SneakyThrows lets the checked JSONException from JSONObject.put escape without a throws
     * clause.
     */
    @SneakyThrows
    public String buildRequest(ArrayList<NameValuePair> params) {

        // Create JSON
        String payload = null;
        JSONObject jsonParams = new JSONObject();
        if (params != null) {
            for (NameValuePair param : params) {
                jsonParams.put(param.getName(), param.getValue());
            }
        }

        // Add additional options
        if (versionName != null)
            jsonParams.put("ver", versionName);
        // The fixed keys are put after the caller's pairs, so they replace any pair with the same
        // name: a caller "os" of "x" ends up as "android".
        if (osName != null)
            jsonParams.put("os", osName);
        if (osVersion != null)
            jsonParams.put("os_ver", osVersion);
        if (hardware != null)
            jsonParams.put("device", hardware);
        if (packageName != null) {
            jsonParams.put("app_id", packageName);
        }
        if (uuid != null) {
            jsonParams.put("uuid", uuid);
        }
        try {
            // The JSON is URL-encoded before it is encrypted, so decrypting the payload yields
            // URL-encoded JSON. rawParams must be set before encryptParams runs.
            rawParams = URLEncoder.encode(jsonParams.toString(), "UTF-8");
            AppUtils.debugLog("params=" + rawParams);
            encryptParams();
            payload = encryptedParams;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Null when UTF-8 encoding fails or AesCipher returns null.
        return payload;
    }

    /**
     * Returns a new empty map on every call.
     */
    public HashMap createHeaders() {
        return new HashMap();
    }
}
