/*
 * Holds one feed post as a mutable bean: author details, text, times, counters, int flags, forward
 * details, consult details and three child lists, with a plain getter and setter for every field.
 * No method computes or validates anything, so every counter and flag holds whatever was last set.
 * Java serialization writes the whole object graph, including the contents of the picture, reply
 * and score-tag lists.
 */
package com.miverex.mood.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态（帖子）
 */
public class Dynamic implements Serializable {

    private int id;
    /**
     * A raw int with no constants or checks in this class; it is 0 when never set.
     */
    private int type;
    /**
     * Like every id here, it defaults to 0 when absent, so 0 cannot be told apart from a missing
     * value.
     */
    private int userId;
    private String name;
    private String photo;
    private String integralLevelImage;
    private String integralLevelThumbImage;
    private String city;
    private String title;
    private String postTitle;
    private String content;
    private String comment;
    /**
     * Both times are kept as strings and never parsed here, so their format is whatever the source
     * supplied.
     */
    private String createTime;
    private String socialTime;
    /**
     * A plain int with no range enforced.
     */
    private int score;
    /**
     * trainId and sourceId are independent ids; nothing here links either one to type.
     */
    private int trainId;
    private int sourceId;
    private String videoTitle;
    private String sportTagName;
    private String sportTagThumbImage;
    private int groupId;
    private String groupName;
    /**
     * The is* fields from here to isCollect are ints, not booleans. Nothing here limits them to 0
     * and 1, so a test should compare against the expected value rather than assume only two
     * states.
     */
    private int isAnonymous;
    private int isPrivate;
    private int isQuiz;
    private int isEssence;
    private int isTop;
    private int isFollow;
    private int isStar;
    private int isCollect;
    /**
     * Counters are plain ints. Nothing here links starNum to isStar or collectNum to isCollect, so
     * code that toggles a flag must adjust the matching count itself. For example, setting isStar
     * to 1 leaves starNum unchanged.
     */
    private int starNum;
    private int collectNum;
    private int replyNum;
    private int forwardCount;
    /**
     * The forward fields describe the forwarded post. They stay 0 or null unless set, so a 0
     * forwardId is the only sign here that nothing was forwarded.
     */
    private int forwardId;
    private int forwardUserId;
    private String forwardPhoto;
    private String forwardPostTitle;
    /**
     * Starts as an empty list, so getImages returns non-null unless setImages has been given null.
     */
    private List<Picture> images = new ArrayList<>();
    /**
     * Java serialization writes every element, so each Comment placed here must itself be
     * Serializable, or serializing this post fails with NotSerializableException.
     */
    private List<Comment> replyList = new ArrayList<>();
    /**
     * The same serialization rule holds for the ScoreTag elements. The list also starts empty
     * rather than null.
     */
    private List<ScoreTag> scoreTagList = new ArrayList<>();
    /**
     * The consult fields below are raw ints and strings with no checks. They are null or 0 on
     * posts where they were never set.
     */
    private int subjectType;
    private int consultType;
    private int consulterSubjectType;
    private int consulterSubjectId;
    private String consulterName;
    private String consulterHospital;
    private String consulterTitle;
    private String problemTitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getIntegralLevelImage() {
        return integralLevelImage;
    }

    public void setIntegralLevelImage(String integralLevelImage) {
        this.integralLevelImage = integralLevelImage;
    }

    public String getIntegralLevelThumbImage() {
        return integralLevelThumbImage;
    }

    public void setIntegralLevelThumbImage(String integralLevelThumbImage) {
        this.integralLevelThumbImage = integralLevelThumbImage;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSocialTime() {
        return socialTime;
    }

    public void setSocialTime(String socialTime) {
        this.socialTime = socialTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTrainId() {
        return trainId;
    }

    public void setTrainId(int trainId) {
        this.trainId = trainId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getSportTagName() {
        return sportTagName;
    }

    public void setSportTagName(String sportTagName) {
        this.sportTagName = sportTagName;
    }

    public String getSportTagThumbImage() {
        return sportTagThumbImage;
    }

    public void setSportTagThumbImage(String sportTagThumbImage) {
        this.sportTagThumbImage = sportTagThumbImage;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getIsQuiz() {
        return isQuiz;
    }

    public void setIsQuiz(int isQuiz) {
        this.isQuiz = isQuiz;
    }

    public int getIsEssence() {
        return isEssence;
    }

    public void setIsEssence(int isEssence) {
        this.isEssence = isEssence;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsStar() {
        return isStar;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getStarNum() {
        return starNum;
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(int collectNum) {
        this.collectNum = collectNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public int getForwardCount() {
        return forwardCount;
    }

    public void setForwardCount(int forwardCount) {
        this.forwardCount = forwardCount;
    }

    public int getForwardId() {
        return forwardId;
    }

    public void setForwardId(int forwardId) {
        this.forwardId = forwardId;
    }

    public int getForwardUserId() {
        return forwardUserId;
    }

    public void setForwardUserId(int forwardUserId) {
        this.forwardUserId = forwardUserId;
    }

    public String getForwardPhoto() {
        return forwardPhoto;
    }

    public void setForwardPhoto(String forwardPhoto) {
        this.forwardPhoto = forwardPhoto;
    }

    public String getForwardPostTitle() {
        return forwardPostTitle;
    }

    public void setForwardPostTitle(String forwardPostTitle) {
        this.forwardPostTitle = forwardPostTitle;
    }

    /**
     * Returns the live list, not a copy, so adding to or removing from the result changes this
     * post's images.
     */
    public List<Picture> getImages() {
        return images;
    }

    /**
     * Stores the given reference as is. Passing null makes getImages return null, which removes
     * the empty-list default.
     */
    public void setImages(List<Picture> images) {
        this.images = images;
    }

    /**
     * Returns the live list; changes to it show up in this post directly.
     */
    public List<Comment> getReplyList() {
        return replyList;
    }

    /**
     * Stores the reference unchanged; a null argument replaces the empty-list default with null.
     */
    public void setReplyList(List<Comment> replyList) {
        this.replyList = replyList;
    }

    /**
     * Returns the live list, with the same sharing as getImages.
     */
    public List<ScoreTag> getScoreTagList() {
        return scoreTagList;
    }

    /**
     * Stores the reference unchanged; null is accepted and then returned by getScoreTagList.
     */
    public void setScoreTagList(List<ScoreTag> scoreTagList) {
        this.scoreTagList = scoreTagList;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }

    public int getConsultType() {
        return consultType;
    }

    public void setConsultType(int consultType) {
        this.consultType = consultType;
    }

    public int getConsulterSubjectType() {
        return consulterSubjectType;
    }

    public void setConsulterSubjectType(int consulterSubjectType) {
        this.consulterSubjectType = consulterSubjectType;
    }

    public int getConsulterSubjectId() {
        return consulterSubjectId;
    }

    public void setConsulterSubjectId(int consulterSubjectId) {
        this.consulterSubjectId = consulterSubjectId;
    }

    public String getConsulterName() {
        return consulterName;
    }

    public void setConsulterName(String consulterName) {
        this.consulterName = consulterName;
    }

    public String getConsulterHospital() {
        return consulterHospital;
    }

    public void setConsulterHospital(String consulterHospital) {
        this.consulterHospital = consulterHospital;
    }

    public String getConsulterTitle() {
        return consulterTitle;
    }

    public void setConsulterTitle(String consulterTitle) {
        this.consulterTitle = consulterTitle;
    }

    public String getProblemTitle() {
        return problemTitle;
    }

    public void setProblemTitle(String problemTitle) {
        this.problemTitle = problemTitle;
    }
}
