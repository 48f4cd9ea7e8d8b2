/*
 * Carries twelve fields, all ints except the name and photo strings, each with a getter and setter
 * and no derived values.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A user's basic data: profile, counts and follow state.
 */
public class UserBasic implements Serializable {

    /**
     * Both id and userId are stored and nothing keeps them equal, so code looking up a user must
     * pick the one it means.
     */
    private int id;
    private int userId;
    private String name;
    private String photo;
    private int level;
    /**
     * An int defaulting to 0; setting it does not touch followerNum, so a caller toggling it must
     * adjust that count itself for the two to agree.
     */
    private int isFollow;
    /**
     * Plain counters tied to no list; they keep whatever value was last set.
     */
    private int followerNum;
    private int followedNum;
    private int rank;
    /**
     * These activity counts are independent ints; none is summed from or checked against another.
     */
    private int sendCount;
    private int replyCount;
    private int starCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getFollowerNum() {
        return followerNum;
    }

    public void setFollowerNum(int followerNum) {
        this.followerNum = followerNum;
    }

    public int getFollowedNum() {
        return followedNum;
    }

    public void setFollowedNum(int followedNum) {
        this.followedNum = followedNum;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }
}
