/*
 * Base class for API calls: post signs the parameter list into a request body, builds the URL from
 * the scheme resource, the host and the path, adds the signer's headers, sends the body and
 * returns the response text. It returns null for any status other than 200 and for any
 * IOException. The RequestParams instance made in the constructor supplies both the body and the
 * headers.
 */
package jp.co.obraria.android.escape.base;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.obraria.android.escape.d.RequestParams;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;

public class WebApiBase {
    protected final Context context;
    protected final String tag = "WebApiBase";
    private String host = null;
    /**
     * Set true after a 200 response and never reset to false; nothing here reads it.
     */
    private Boolean success = false;
    private RequestParams signer = null;

    protected WebApiBase(Context context, String host) {
        this.context = context;
        this.host = host;
        this.signer = new RequestParams(context);
    }

    protected String buildUrl(String path) {
        String res = null;

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(context.getString(R.string.api_scheme));
        // The host is taken as already encoded, so it may carry a port; path, by contrast, is
        // encoded by the builder.
        builder.encodedAuthority(host);
        builder.path(path);

        try {
            // On failure res stays null; post then fails opening new URL(null) with a
            // MalformedURLException, an IOException, and returns null.
            res = builder.build().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    protected String post(String path, ArrayList params) {
        String stringBody = sign(params);
        String url = buildUrl(path);
        AppUtils.debugLog("doGet url = " + url);

        HttpURLConnection conn = null;
        InputStream stream = null;

        String result = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Headers must be set before getOutputStream, which opens the connection; that makes
            // the later connect call a no-op.
            conn.setDoOutput(true);

            HashMap<String, String> headers = signer.createHeaders();
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }

            PrintStream ps = new PrintStream(conn.getOutputStream());
            ps.print(stringBody);
            ps.flush();
            ps.close();

            conn.connect();

            int httpResponse = conn.getResponseCode();
            // Only 200 yields a body; other statuses and IO errors both return null, so callers
            // cannot tell them apart.
            if (HttpURLConnection.HTTP_OK == httpResponse) {
                stream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line;

                // readLine drops line breaks, so a multi-line body comes back joined with no
                // separators; the reader uses the platform default charset.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                result = buffer.toString();
                success = true;

            } else {
                AppUtils.debugLog("===============");
                AppUtils.debugLog("===============");
                AppUtils.debugLog("httpResponse=" + httpResponse + ",[" + conn.getResponseMessage() + "]");
                AppUtils.debugLog("===============");
                AppUtils.debugLog("===============");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Returns null when buildRequest throws anything; the exception is only printed.
     */
    protected String sign(ArrayList params) {
        String stringBody = null;
        try {
            stringBody = signer.buildRequest(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBody;
    }
}
