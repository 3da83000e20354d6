/*
 * Holds the robot's spoken question sets: a loanType code for which kind of client applies, and
 * one ClientType set each for the loan client and the co-debtor. Each ClientType groups its
 * questions into three lists, need, over and select, and each Question carries a type code, a
 * position index, its text and a result code. Nothing here chooses a set from loanType; the code
 * is only stored next to both sets.
 */
package com.qualevel.facesignlibrary.bean;

import java.io.Serializable;
import java.util.List;

public class RobotSpeechBean implements Serializable {

    /**
     * 当前客户类型，0：无需改选；1：委贷客户；2：共债客户
     */
    private int loanType;
    /**
     * 委贷客户问句
     */
    private ClientType loan;
    /**
     * 共债客户问句
     */
    private ClientType copay;

    /**
     * Null when unset; both sets are stored independently of loanType, so a loanType of 2 does not
     * by itself mean copay is filled.
     */
    public ClientType getCopay() {
        return copay;
    }

    public ClientType getLoan() {
        return loan;
    }

    /**
     * 0 when never set, which is the value the field note gives for no reselection needed.
     */
    public int getLoanType() {
        return loanType;
    }

    public void setCopay(ClientType copay) {
        this.copay = copay;
    }

    public void setLoan(ClientType loan) {
        this.loan = loan;
    }

    public void setLoanType(int loanType) {
        this.loanType = loanType;
    }

    /**
     * Prints copay before loan, the reverse of declaration order.
     */
    @Override
    public String toString() {
        return "QuestionBean{" +
                "loanType=" + loanType +
                ", copay=" + copay +
                ", loan=" + loan +
                '}';
    }

    /**
     * Inner, non-static class, so an instance needs an enclosing RobotSpeechBean (speech.new
     * ClientType()), and serializing it carries that enclosing bean along.
     */
    public  class ClientType implements Serializable {
        /**
         * The three lists have no notes; each is stored and returned by reference with no copying
         * and may be null.
         */
        private List<Question> need;
        private List<Question> over;
        private List<Question> select;

        public List<Question> getNeed() {
            return need;
        }

        public List<Question> getOver() {
            return over;
        }
        public List<Question> getSelect() {
            return select;
        }

        public void setNeed(List<Question> need) {
            this.need = need;
        }

        public void setOver(List<Question> over) {
            this.over = over;
        }

        public void setSelect(List<Question> select) {
            this.select = select;
        }

        @Override
        public String toString() {
            return "ClientType{" +
                    "need=" + need +
                    ", over=" + over +
                    ", select=" + select +
                    '}';
        }

        /**
         * Inner class of the inner ClientType, so creating one needs a ClientType instance, which
         * itself needs a RobotSpeechBean.
         */
        public  class Question implements Serializable {

            /**
             * 类型  0：多重问答；1：单条问答（需要发送识别结果）；2：最后问题
             */
            private int clientType;
            /**
             * index：每个问题的位置规则说明
             */
            private int index;
            /**
             * 问题
             */
            private String question;
            /**
             * 结果：0：空；1：是；2：否；
             */
            private int result;

            public int getClientType() {
                return clientType;
            }

            public int getIndex() {
                return index;
            }

            public String getQuestion() {
                return question;
            }

            /**
             * 0 when never set, which matches the empty result in the field note, so an unanswered
             * question and an explicitly empty result look the same.
             */
            public int getResult() {
                return result;
            }

            public void setClientType(int clientType) {
                this.clientType = clientType;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            public void setResult(int result) {
                this.result = result;
            }

            @Override
            public String toString() {
                return "Question{" +
                        "clientType=" + clientType +
                        ", index=" + index +
                        ", question='" + question + '\'' +
                        ", result=" + result +
                        '}';
            }
        }
    }


}
