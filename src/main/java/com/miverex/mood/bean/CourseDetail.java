/*
 * Holds one course's text, images, two video strings, a visitor count and two lists; every field
 * has a getter and a setter, and the lists start empty.
 */
package com.miverex.mood.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 训练课程详情
 */
public class CourseDetail implements Serializable {

    private int id;
    private String title;
    private String descs;
    private String image;
    private String trainImg;
    private String video;
    /**
     * Kept as a separate string beside video; nothing here chooses between the two.
     */
    private String femaleVideo;
    private int hasExerciseModel;
    /**
     * Stored apart from visitors, so it need not equal visitors.size().
     */
    private int visitorNum;
    /**
     * Both lists start empty, so their getters return non-null until a setter is given null;
     * serializing this object also needs the Visitor and VideoEg elements to be Serializable.
     */
    private List<Visitor> visitors = new ArrayList<>();
    private List<VideoEg> videos = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getTrainImg() {
        return trainImg;
    }

    public void setTrainImg(String trainImg) {
        this.trainImg = trainImg;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getFemaleVideo() {
        return femaleVideo;
    }

    public void setFemaleVideo(String femaleVideo) {
        this.femaleVideo = femaleVideo;
    }

    public int getHasExerciseModel() {
        return hasExerciseModel;
    }

    public void setHasExerciseModel(int hasExerciseModel) {
        this.hasExerciseModel = hasExerciseModel;
    }

    public int getVisitorNum() {
        return visitorNum;
    }

    public void setVisitorNum(int visitorNum) {
        this.visitorNum = visitorNum;
    }

    public List<Visitor> getVisitors() {
        return visitors;
    }

    public void setVisitors(List<Visitor> visitors) {
        // Stores the given list itself, not a copy.
        this.visitors = visitors;
    }

    public List<VideoEg> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoEg> videos) {
        this.videos = videos;
    }
}
