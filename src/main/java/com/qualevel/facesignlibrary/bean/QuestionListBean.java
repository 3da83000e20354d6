/*
 * Models one selectable question with a serial number, a selected flag, question text, a list of
 * condition strings and a list of answers, each answer holding its score, text and checked flag.
 * Selection state lives in two places, select on the question and checked on each AnswerBean, and
 * nothing here keeps the two consistent. Lists are stored and returned by reference and stay null
 * until set.
 */
package com.qualevel.facesignlibrary.bean;

import java.io.Serializable;
import java.util.List;

public class QuestionListBean implements Serializable {
    /**
     * 问题序号，支持多题型，
     */
    private int  serial;
    /**
     * 是否勾选
     */
    private boolean  select=false;
    /**
     * 问题
     */
    private String question;

    private List<AnswerBean> answerList;

    /**
     * Condition strings, held as given; this class never reads them apart from printing them in
     * toString.
     */
    private List<String> condition;

    public List<AnswerBean> getAnswerList() {
        return answerList;
    }

    public List<String> getCondition() {
        return condition;
    }

    public String getQuestion() {
        return question;
    }

    public int getSerial() {
        return serial;
    }
    public boolean isSelect() {
        return select;
    }

    public void setAnswerList(List<AnswerBean> answerList) {
        this.answerList = answerList;
    }

    public void setCondition(List<String> condition) {
        this.condition = condition;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    /**
     * Leaves out the select flag, so a question prints the same whether or not it is selected.
     */
    @Override
    public String toString() {
        return "QuestionBean{" +
                "question='" + question + '\'' +
                ", serial=" + serial +
                ", condition=" + condition +
                ", answerList=" + answerList +
                '}';
    }

    /**
     * Inner, non-static class, so creating one needs an enclosing QuestionListBean (outer.new
     * AnswerBean()), and serializing an answer also serializes that enclosing question.
     */
    public  class AnswerBean implements Serializable {
        /**
         * 分值
         */
        private String score;
        /**
         * 答案
         */
        private String answer;

        private boolean checked;

        public String getAnswer() {
            return answer;
        }

        public String getScore() {
            return score;
        }
        /**
         * False until set, as boolean fields default to false.
         */
        public boolean isChecked() {
            return checked;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setScore(String score) {
            this.score = score;
        }

        @Override
        public String toString() {
            return "AnswerBean{" +
                    "score='" + score + '\'' +
                    ", answer='" + answer + '\'' +
                    ", checked=" + checked +
                    '}';
        }
    }
}
