/*
 * Answer listing the question groups a sign can be asked from, each with its id and the name shown
 * for it; data is null when never filled.
 */
package com.ellezo.remotesign.bean.result;

import java.util.List;

public class QuestionResult extends BaseResult {

    private List<Question> data;

    public List<Question> getData() {
        return data;
    }

    /**
     * A question group the sign is asked from.
     */
    public static class Question {
        private String id;

        private String typeName;

        public String getId() {
            return id;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
