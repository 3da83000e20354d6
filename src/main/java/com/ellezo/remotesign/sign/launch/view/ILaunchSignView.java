/*
 * Declares the callbacks a launch-sign screen offers: loading and error display, signing dialogs,
 * video and auto-sign start, question and bank lists, and living detection. getContext is the only
 * method that returns a value.
 */
package com.ellezo.remotesign.sign.launch.view;

import android.content.Context;

import com.ellezo.remotesign.bean.result.BankListResult;
import com.ellezo.remotesign.bean.result.QuestionResult;

import java.util.List;

public interface ILaunchSignView {
    void showLoading(boolean isShow);

    void beginVideoSign(String path,String signId);

    void showErrorDialog(String errorMsg);

    /**
     * This overload of showErrorDialog adds a flag that chooses the dialog style, which the
     * one-argument form cannot choose.
     */
    void showErrorDialog(String errorMsg, boolean isAliDialogStyle);

    void showErrorToast(String errorMsg);

    void showCallErrorDlalog();

    void startFaceRecognition();

    Context getContext();

    void updateSignInfo(String msg);

    void updateAutoSignInfo(String msgTitle, String msg);

    void beginAutoSign(String url, String pageCount, int signType);

    void showSignLoadingDialog();

    void dismissSignLoadingDialog();

    void showSignLoadingCandle(boolean isAutoSign);

    void updateSignLoadingDialog(String dialogStyle);

    void updateQuestionList(List<QuestionResult.Question> questionList);

    void updateBankStatus(boolean isAuthenResult);

    /**
     * Two entry points for living detection, both keyed by the liveness type (the rule's vivoType:
     * "1" none, "2" ICBC, "3" or "4" MegLive).
     */
    void beginLivingDetection(String livenessTestType);

    void beginLivingDetection2(String livenessTestType);
    /**
     * updatePopList receives the full list of bank entries, while updateBankStatus receives only a
     * boolean outcome.
     */
    void updatePopList(List<BankListResult.BankInfo> data);

    void showDefaultQuestion(List<QuestionResult.Question> questions);
}
