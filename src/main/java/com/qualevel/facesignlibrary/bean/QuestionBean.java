/*
 * Plain question record with a serial number, question text, a score stored as text and an answer,
 * all read and written through accessors with no checks. It does not implement Serializable,
 * unlike the nested class of the same shape in OrderDetailBean.
 */
package com.qualevel.facesignlibrary.bean;

public class QuestionBean {
    /**
     * 问题序号，支持多题型，
     */
    private int  serial;
    /**
     * 问题
     */
    private String question;
    /**
     * 分值
     */
    private String score;
    /**
     * 答案
     */
    private String answer;

    public String getAnswer() {
        return answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getScore() {
        return score;
    }

    /**
     * 0 when never set, as int fields default to 0.
     */
    public int getSerial() {
        return serial;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    @Override
    public String toString() {
        return "QuestionBean{" +
                "answer='" + answer + '\'' +
                ", question='" + question + '\'' +
                ", score=" + score +
                ", serial=" + serial +
                '}';
    }
}
