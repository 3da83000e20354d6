// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The NetEase cloud of this stand-in: the replacement server named by the property stub.server
 * (its /nim/ paths keep the rooms and their members). Without it the SDK works on this device alone.
 */
public class NimCloud {
    private NimCloud() {
    }

    public static boolean present() {
        return System.getProperty("stub.server") != null;
    }

    /** Posts the JSON body; answers the data of the server's answer, or throws with its code. */
    public static Object post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("stub.server") + "/nim/" + path).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        JSONObject answer = new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
        if (answer.getInt("code") != 200) throw new CloudException(answer.getInt("code"), answer.optString("msg"));
        return answer.opt("data");
    }

    /** A refusal of the cloud, with its code (e.g. 404: no such room). */
    public static class CloudException extends Exception {
        public final int code;

        public CloudException(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
