// Stand-in for an internal class of the Baidu TTS SDK (a vendor binary, not served): only what the
// SDK fragments com.baidu.tts.m.d and m.j in src/main/java call.
package com.baidu.tts.f;

/** The setting keys. */
public enum g {
    URL, APP_CODE, TTS_LICENSE_FILE_PATH, SPEECH_DAT_PATH, TEXT_DAT_PATH, SPEED, VOLUME, PITCH, AUDIO_ENCODE, BITRATE,
    API_KEY, SECRET_KEY, PRODUCT_ID, KEY, TERRITORY, LANGUAGE, SPEAKER, CUSTOM_SYNTH, STYLE, PUNCTUATION, OPEN_XML,
    SAMPLE_RATE, SPEC, MIX_MODE, STREAM_TYPE, PROXY_HOST, PROXY_PORT, REQUEST_PROTOCOL, REQUEST_ENABLE_DNS,
    TTS_VOCODER_OPTIMIZATION, TEXT_ENCODE, NOTIFICATION_COUNT_PER_SECOND, BACKGROUND
}
