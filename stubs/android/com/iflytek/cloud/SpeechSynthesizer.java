// Stand-in for the iFlytek speech SDK (cloud text-to-speech, MSC; not served on Maven Central): only the members this app calls.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Text to speech. The iFlytek cloud voices can't be had here: synthesizeToUri writes a WAV file
 * (16 kHz mono PCM, silent) as long as the text takes to read at the set speed, and reports each
 * text done. Only the parameters the app sets are kept.
 */
public class SpeechSynthesizer {
    private static final int RATE = 16000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();
    private volatile boolean speaking;
    private volatile boolean destroyed;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        final SpeechSynthesizer s = new SpeechSynthesizer();
        if (listener != null) s.main.post(() -> listener.onInit(0));
        return s;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) parameters.remove(key);
        else parameters.put(key, value);
        return true;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    /** Writes the speech of the text to the file; 0 when the job was taken. */
    public int synthesizeToUri(final String text, final String uri, final SynthesizerListener listener) {
        if (destroyed) return 21001;
        if (text == null || text.isEmpty() || uri == null) {
            main.post(() -> listener.onCompleted(new SpeechError(10109, "empty text or path")));
            return 0;
        }
        speaking = true;
        new Thread(() -> {
            SpeechError error = null;
            try {
                int speed = Integer.parseInt(parameters.containsKey("speed") ? parameters.get("speed") : "50");
                // about four characters a second at the middle speed (50)
                long millis = text.length() * 250L * 50 / Math.max(speed, 1);
                writeWav(uri, (int) (RATE * millis / 1000));
            } catch (Exception e) {
                error = new SpeechError(20010, String.valueOf(e));
            }
            final SpeechError result = error;
            main.post(() -> {
                speaking = false;
                if (destroyed) return;
                listener.onSpeakBegin();
                listener.onBufferProgress(100, 0, text.length(), null);
                listener.onCompleted(result);
            });
        }).start();
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void stopSpeaking() {
        speaking = false;
    }

    public boolean destroy() {
        destroyed = true;
        speaking = false;
        return true;
    }

    private static void writeWav(String path, int samples) throws Exception {
        int data = samples * 2;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        le(h, 4, 36 + data);
        put(h, 8, "WAVEfmt ");
        le(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        le(h, 24, RATE);
        le(h, 28, RATE * 2);
        h[32] = 2;
        h[34] = 16;
        put(h, 36, "data");
        le(h, 40, data);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(h);
            out.write(new byte[data]);
        }
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void le(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }
}
