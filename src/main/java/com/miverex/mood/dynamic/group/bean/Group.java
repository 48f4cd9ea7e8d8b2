/*
 * Serializable bean holding one group's data: id, name, description, image address, type and
 * category, creator fields, contact fields, join flags, post and member counts, and a checked
 * flag. It has only plain getters and setters. Int fields start at 0 and String fields at null
 * until set. Because it implements Serializable, a whole instance can be put into an Intent or
 * Bundle extra.
 */
package com.miverex.mood.dynamic.group.bean;

import java.io.Serializable;

/**
 * A group of the community.
 */
public class Group implements Serializable {

    private int id;
    private String name;
    /**
     * GroupAdapter shows this text as a row's description line.
     */
    private String descs;
    /**
     * Both group adapters pass this to xUtils as the image source; a failed load shows the default
     * group image.
     */
    private String image;
    private int type;
    private int categoryId;
    private String createUserName;
    private String createReasons;
    private String wxid;
    private String tel;
    private int isJoin;
    private int isForceJoin;
    /**
     * GroupAdapter joins this count and userCount into a row's post and member line.
     */
    private int tweetCount;
    private int userCount;
    /**
     * Read by GroupAdapter to tick a row's check box when it is built with isSelect. It is not
     * transient, so it is kept when an instance is serialized.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescs() {
        return descs;
    }

    public void setDescs(String descs) {
        this.descs = descs;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreateReasons() {
        return createReasons;
    }

    public void setCreateReasons(String createReasons) {
        this.createReasons = createReasons;
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(int isJoin) {
        this.isJoin = isJoin;
    }

    public int getIsForceJoin() {
        return isForceJoin;
    }

    public void setIsForceJoin(int isForceJoin) {
        this.isForceJoin = isForceJoin;
    }

    public int getTweetCount() {
        return tweetCount;
    }

    public void setTweetCount(int tweetCount) {
        this.tweetCount = tweetCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
