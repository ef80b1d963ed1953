/*
 * Plain holder for one board row's question, content and registration date; each is a String set
 * and read as is, and the date is never parsed.
 */
package com.zentetec.pirateship.model;

/**
 * One row of a board (notice or FAQ) as FaqActivity reads it from the server.
 */
public class BoardSimple {

    private String question;
    private String content;
    private String regDate;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }
}
