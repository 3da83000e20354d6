package com.ellezo.remotesign.sign.autosign;

/**
 * Told when a question can't be read aloud.
 */
public interface QuestionPlayListener {
    void onPlayerFailed();

    void onNetworkError();
}
