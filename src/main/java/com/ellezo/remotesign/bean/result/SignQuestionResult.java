/*
 * Answer holding the questions read to the client, wrapped in a data object that holds one list.
 */
package com.ellezo.remotesign.bean.result;

import java.util.ArrayList;

public class SignQuestionResult extends BaseResult {

    private SignQuestionData data;

    public SignQuestionData getData() {
        return data;
    }

    public static class SignQuestionData {
        /**
         * An ArrayList returned as is, so callers get the very list, and any change they make
         * shows up here.
         */
        private ArrayList<SignQuestion> signQuestionList;

        public ArrayList<SignQuestion> getSignQuestionList() {
            return signQuestionList;
        }
    }

    /**
     * One question read to the client; result is set when it was asked.
     */
    public static class SignQuestion {
        private String id;

        private String questionText;

        private int result;

        public String getId() {
            return id;
        }

        public String getQuestionText() {
            return questionText;
        }

        public int getResult() {
            return result;
        }

        /**
         * The only setter in this answer: result is filled in locally after a question is asked,
         * while the id and text stay read-only. It is 0 until set.
         */
        public void setResult(int result) {
            this.result = result;
        }
    }
}
