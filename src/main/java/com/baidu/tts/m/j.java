package com.baidu.tts.m;

/**
 * Both parts are created with the object and never reassigned, so callers always receive the same
 * instances.
 */
public class j extends com.baidu.tts.n.a_2<j> {

    private b a = new b();

    private a_2 b_4 = new a_2();

    public b a() {
        return a;
    }

    public a_2 b() {
        return b_4;
    }

    public com.baidu.tts.b.a.b.f.b c() {
        return a.a();
    }

    public com.baidu.tts.b.a.b.e.b d() {
        return a.b();
    }

    public com.baidu.tts.b.b.b.b.a_2 e() {
        return b_4.a();
    }

    public int a(com.baidu.tts.f.g key, String value) {
        return b(key, value);
    }

    // Passes the value to the part that holds the key; some setters return a result code, the rest give 0.
    private int b(com.baidu.tts.f.g key, String value) {
        // The three parts are read once before the switch. Because the fields never change, this
        // matches reading them in each case.
        com.baidu.tts.b.a.b.e.b mainSecondPart = a.b();
        com.baidu.tts.b.a.b.f.b mainFirstPart = a.a();
        com.baidu.tts.b.b.b.b.a_2 extraPart = b_4.a();
        // A null key throws NullPointerException here. Keys with no case fall through to default
        // and return 0 unchanged.
        switch(key) {
            case URL: {
                mainFirstPart.m(value);
            }
            break;
            case APP_CODE: {
                mainSecondPart.g(value);
            }
            break;
            case TTS_LICENSE_FILE_PATH: {
                mainSecondPart.f(value);
            }
            break;
            case SPEECH_DAT_PATH: {
                mainSecondPart.e(value);
            }
            break;
            case TEXT_DAT_PATH: {
                mainSecondPart.d(value);
            }
            break;
            case SPEED: {
                a.a(value);
            }
            break;
            case VOLUME: {
                a.b(value);
            }
            break;
            case PITCH: {
                a.c(value);
            }
            break;
            case AUDIO_ENCODE: {
                // The four cases that return hand back the callee's code. Every other case ends in
                // the final return 0.
                return mainFirstPart.a(com.baidu.tts.f.b.a(value));
            }
            case BITRATE: {
                mainFirstPart.a(com.baidu.tts.f.c.a(value));
            }
            break;
            case API_KEY: {
                mainFirstPart.d(value);
            }
            break;
            case SECRET_KEY: {
                mainFirstPart.e(value);
            }
            break;
            case PRODUCT_ID: {
                mainFirstPart.f(value);
            }
            break;
            case KEY: {
                mainFirstPart.g(value);
            }
            break;
            case TERRITORY: {
                mainFirstPart.k(value);
            }
            break;
            case LANGUAGE: {
                // Language is written to both parts so the two stay in step.
                mainFirstPart.n(value);
                mainSecondPart.n(value);
            }
            break;
            case SPEAKER: {
                mainFirstPart.h(value);
            }
            break;
            case CUSTOM_SYNTH: {
                return mainSecondPart.c(value);
            }
            case STYLE: {
                mainFirstPart.i(value);
            }
            break;
            case PUNCTUATION: {
                mainFirstPart.l(value);
            }
            break;
            case OPEN_XML: {
                return a.d(value);
            }
            case SAMPLE_RATE: {
                mainSecondPart.b(value);
            }
            break;
            case SPEC: {
                mainSecondPart.h(value);
            }
            break;
            case MIX_MODE: {
                com.baidu.tts.f.j mixMode;
                try {
                    // valueOf matches the exact constant name. A null or unknown name falls back
                    // to DEFAULT instead of failing.
                    mixMode = com.baidu.tts.f.j.valueOf(value);
                } catch (Exception e) {
                    mixMode = com.baidu.tts.f.j.DEFAULT;
                }
                a.a(mixMode);
            }
            break;
            case STREAM_TYPE: {
                // Unlike MIX_MODE, a non-numeric value here throws NumberFormatException to the
                // caller and nothing is set. PROXY_PORT behaves the same way.
                int streamType = Integer.parseInt(value);
                b_4.a(streamType);
            }
            break;
            case PROXY_HOST: {
                mainFirstPart.c(value);
            }
            break;
            case PROXY_PORT: {
                int proxyPort = Integer.parseInt(value);
                mainFirstPart.a(proxyPort);
            }
            break;
            case REQUEST_PROTOCOL:
                mainFirstPart.b(value);
                break;
            case REQUEST_ENABLE_DNS:
                mainFirstPart.a(value);
                break;
            case TTS_VOCODER_OPTIMIZATION: {
                return mainSecondPart.a(value);
            }
            case TEXT_ENCODE: {
                mainFirstPart.a(com.baidu.tts.f.d.a(value));
            }
            break;
            case NOTIFICATION_COUNT_PER_SECOND: {
                extraPart.a(value);
            }
            break;
            case BACKGROUND:
                mainFirstPart.j(value);
                break;
            default:
                break;
        }
        return 0;
    }
}
