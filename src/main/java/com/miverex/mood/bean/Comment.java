/*
 * Holds one comment and, in details, the replies under it, which are Comment objects too, so a
 * comment and a reply share every field; each field has a getter and a setter.
 */
package com.miverex.mood.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态评论（details为其下的二级回复）
 */
public class Comment implements Serializable {

    private int id;
    private int tweetCommentId;
    private int userId;
    private String name;
    private String photo;
    private String integralLevelThumbImage;
    private String content;
    private String socialTime;
    /**
     * isStar and starNum are stored separately; setting one does not change the other.
     */
    private int isStar;
    private int starNum;
    /**
     * Used together with repliedUserName; they stay 0 and null when never set.
     */
    private int repliedUserId;
    private String repliedUserName;
    /**
     * Starts as an empty list, so getDetails is non-null unless setDetails is given null; the list
     * is serialized with the comment, and its elements are Comment objects, which are
     * Serializable.
     */
    private List<Comment> details = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTweetCommentId() {
        return tweetCommentId;
    }

    public void setTweetCommentId(int tweetCommentId) {
        this.tweetCommentId = tweetCommentId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getIntegralLevelThumbImage() {
        return integralLevelThumbImage;
    }

    public void setIntegralLevelThumbImage(String integralLevelThumbImage) {
        this.integralLevelThumbImage = integralLevelThumbImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSocialTime() {
        return socialTime;
    }

    public void setSocialTime(String socialTime) {
        this.socialTime = socialTime;
    }

    public int getIsStar() {
        return isStar;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public int getRepliedUserId() {
        return repliedUserId;
    }

    public void setRepliedUserId(int repliedUserId) {
        this.repliedUserId = repliedUserId;
    }

    public String getRepliedUserName() {
        return repliedUserName;
    }

    public void setRepliedUserName(String repliedUserName) {
        this.repliedUserName = repliedUserName;
    }

    public List<Comment> getDetails() {
        return details;
    }

    public void setDetails(List<Comment> details) {
        // Stores the list reference as given, without copying, so later changes to that list show
        // here.
        this.details = details;
    }
}
