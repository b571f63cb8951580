/*
 * Plain data holder for one FAQ entry: a numeric id, the question text and a URL, with getters and
 * setters and no logic.
 */
package com.lordetor.vpn.models;

public class FAQModel {

    private int FaqId;
    private String Question;
    private String Url;

    public int getFaqId() {
        return FaqId;
    }

    public void setFaqId(int FaqId) {
        this.FaqId = FaqId;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String Question) {
        this.Question = Question;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }
}
