/*
 * Holds four int ids and a content string with plain accessors; it defines no equals or hashCode,
 * so two drafts with the same ids are still different objects to collections.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A comment draft not yet sent, kept per post and reply target.
 */
public class UnPublishMsg implements Serializable {

    private int dynamicId;
    private int userId;
    /**
     * Ints default to 0, so an unset replyId or tweetCommentId cannot be told apart from one set
     * to 0.
     */
    private int replyId;
    private int tweetCommentId;
    private String content;

    public int getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public int getTweetCommentId() {
        return tweetCommentId;
    }

    public void setTweetCommentId(int tweetCommentId) {
        this.tweetCommentId = tweetCommentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
