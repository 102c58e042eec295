/*
 * A serializable multiple-choice question with a fixed id and mutable string fields for the text,
 * the options, the correct answer, the user's answer, an explanation, a thumbnail, the update
 * time, the option order and the image size. The image width and height are stored as strings and
 * are never parsed here. setOptions keeps the array it is given, and getOptions returns that same
 * array, so changes made through either are shared.
 */
package com.rentavik.clinical.models;

import java.io.Serializable;

public class Question implements Serializable {

    public final String id;
    private String[] options;
    private String question;
    private String userAnswer;
    private String answer;
    private String answerDescription;
    private String optionThumbnail;
    private String lastUpdated;
    private String optionSequence;
    private String imageWidth;
    private String imageHeight;

    public Question(String id) {
        this.id = id;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    /**
     * @return the last character of the user's answer
     */
    public String getUserAnswerCode() {
        // userAnswer must be non-null and non-empty. For example, "B3" gives "3".
        return userAnswer.substring(userAnswer.length() - 1);
    }

    public void setUserAnswer(String userAnswer) {

        this.userAnswer = userAnswer;
    }

    public String getQuestionTitle() {
        // The title is stored in the field named question.
        return question;
    }

    public void setQuestionTitle(String questionTitle) {
        this.question = questionTitle;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getOptionThumbnail() {
        return optionThumbnail;
    }

    public void setOptionThumbnail(String optionThumbnail) {
        this.optionThumbnail = optionThumbnail;
    }

    public String getAnswerDescription() {
        return answerDescription;
    }

    public void setAnswerDescription(String answerDescription) {
        this.answerDescription = answerDescription;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(String imageHeight) {
        this.imageHeight = imageHeight;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(String imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getOptionSequence() {
        return optionSequence;
    }

    public void setOptionSequence(String optionSequence) {
        this.optionSequence = optionSequence;
    }

    public String getQuestionAnswer() {
        // The correct answer lives in the field named answer, separate from userAnswer.
        return answer;
    }

    public void setQuestionAnswer(String questionAnswer) {
        this.answer = questionAnswer;
    }

    public void setOptions(String[] options) {

        // The array reference is stored as-is.
        this.options = options;
    }

    public String[] getOptions() {
        return options;
    }
}
