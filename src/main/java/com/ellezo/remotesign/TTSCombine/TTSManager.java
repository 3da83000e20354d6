/*
 * Speaks one text at a time through a single TextToSpeech engine. startConfig must run first. Its
 * asynchronous init sets isReady, and a text given to speak before then is held in pending and
 * spoken once init succeeds. Callers poll the volatile isSpeaking and isFailed flags, which speak
 * and the progress callbacks keep up to date.
 */
package com.ellezo.remotesign.TTSCombine;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.ellezo.remotesign.sign.autosign.QuestionPlayListener;

import java.util.Locale;

/**
 * Reads the sign questions aloud with the device's text-to-speech engine, in Chinese.
 */
public class TTSManager {

    private TextToSpeech mTextToSpeech;
    private QuestionPlayListener mListener;
    private boolean isReady;
    private volatile boolean isSpeaking;
    private volatile boolean isFailed;
    /**
     * Only the latest text asked for before init is kept; each earlier one is overwritten.
     */
    private String pending;

    public void startConfig(Context context, QuestionPlayListener listener) {
        mListener = listener;
        mTextToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Ready needs both a successful init and a setLanguage result of LANG_AVAILABLE or
                // better. A missing or unsupported language counts as failure.
                isReady = status == TextToSpeech.SUCCESS
                        && mTextToSpeech.setLanguage(Locale.CHINA) >= TextToSpeech.LANG_AVAILABLE;
                if (!isReady) {
                    isFailed = true;
                    if (mListener != null) {
                        mListener.onPlayerFailed();
                    }
                } else if (pending != null) {
                    speak(pending);
                }
            }
        });
        mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                isSpeaking = true;
            }

            @Override
            public void onDone(String utteranceId) {
                isSpeaking = false;
            }

            @Override
            public void onError(String utteranceId) {
                isSpeaking = false;
                isFailed = true;
            }
        });
    }

    /**
     * Reads text aloud, once the engine is ready.
     */
    public void speak(String text) {
        if (mTextToSpeech == null) {
            return;
        }
        if (!isReady) {
            pending = text;
            return;
        }
        pending = null;
        isFailed = false;
        // QUEUE_FLUSH drops whatever is playing or queued, so a new question cuts off the last
        // one. isSpeaking turns true as soon as the engine accepts the text, before onStart
        // arrives.
        isSpeaking = mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "question") == TextToSpeech.SUCCESS;
        if (!isSpeaking) {
            isFailed = true;
        }
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    /**
     * Whether the last question could not be read; with notify the listener is told so.
     */
    public boolean isSpeakFailed(boolean notify) {
        // The listener is told again on every call with notify while isFailed stays set. Only a
        // later accepted speak clears the flag.
        if (isFailed && notify && mListener != null) {
            mListener.onPlayerFailed();
        }
        return isFailed;
    }

    public void stop() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
        }
        isSpeaking = false;
    }

    /**
     * After this, speak does nothing until startConfig builds a new engine. isFailed and pending
     * keep their values.
     */
    public void CancelTTS() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();
            mTextToSpeech.shutdown();
            mTextToSpeech = null;
        }
        isReady = false;
        isSpeaking = false;
    }
}
