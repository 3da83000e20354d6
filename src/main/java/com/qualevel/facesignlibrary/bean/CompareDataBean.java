/*
 * Holder for a comparison result: a card front image string, three similarity values and a result,
 * all kept as strings exactly as set. Nothing is parsed here, so a caller that compares
 * similarities must convert them itself and handle null or non-numeric text. Getters and setters
 * pass values through unchanged, and toString quotes every field.
 */
package com.qualevel.facesignlibrary.bean;

public class CompareDataBean {

    private String cardFront;
    private String cardPoliceSimilarity;
    private String personPoliceSimilarity;
    private String similarity;
    private String result;

    public String getCardFront() {
        return cardFront;
    }

    public String getCardPoliceSimilarity() {
        return cardPoliceSimilarity;
    }

    public String getPersonPoliceSimilarity() {
        return personPoliceSimilarity;
    }

    public String getResult() {
        return result;
    }

    public String getSimilarity() {
        return similarity;
    }

    public void setCardFront(String cardFront) {
        this.cardFront = cardFront;
    }

    public void setCardPoliceSimilarity(String cardPoliceSimilarity) {
        this.cardPoliceSimilarity = cardPoliceSimilarity;
    }

    public void setPersonPoliceSimilarity(String personPoliceSimilarity) {
        this.personPoliceSimilarity = personPoliceSimilarity;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }

    @Override
    public String toString() {
        return "CompareDataBean{" +
                "cardFront='" + cardFront + '\'' +
                ", cardPoliceSimilarity='" + cardPoliceSimilarity + '\'' +
                ", personPoliceSimilarity='" + personPoliceSimilarity + '\'' +
                ", similarity='" + similarity + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
