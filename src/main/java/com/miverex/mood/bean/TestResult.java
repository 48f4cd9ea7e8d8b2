/*
 * Holds a test result as plain serializable fields: name, conclusion text, overall score and
 * degree, separate anxiety and depression scores, degrees and level text, and the exam id and
 * time. Nothing is computed here; each getter returns exactly what its setter stored. It carries
 * the same four anxiety and depression numbers as SelfExamScore but keeps its time as raw text
 * with no reformatting getter.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * 测试结果
 */
public class TestResult implements Serializable {
    /** 名字 **/
    private String name;
    /** 自评测试结果结论 **/
    private String result;
    /** 自评测试结果分数 **/
    private int score;
    /** 等级 **/
    private int degree;
    /** 介绍 **/
    private String introduction;
    /** 焦虑程度 **/
    private int anxiousDegree;
    /** 抑郁程度 **/
    private int depressedDegree;
    /** 测试id **/
    private int examId;
    /** 抑郁等级 **/
    private String depressedLevel;
    /**
     * Record id, distinct from examId; both read 0 until set.
     */
    private int id;
    private int depressedScore;
    /**
     * Exam time kept as unparsed text; unlike SelfExamScore.getDate, getExamTime returns it
     * unchanged.
     */
    private String examTime;
    private int anxiousScore;
    /**
     * Text level held beside the int anxiousDegree; no code here keeps the two consistent.
     */
    private String anxiousLevel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Overall score, separate from anxiousScore and depressedScore; none is derived from the
     * others.
     */
    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getAnxiousDegree() {
        return anxiousDegree;
    }

    public void setAnxiousDegree(int anxiousDegree) {
        this.anxiousDegree = anxiousDegree;
    }

    public int getDepressedDegree() {
        return depressedDegree;
    }

    public void setDepressedDegree(int depressedDegree) {
        this.depressedDegree = depressedDegree;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public String getDepressedLevel() {
        return depressedLevel;
    }

    public void setDepressedLevel(String depressedLevel) {
        this.depressedLevel = depressedLevel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDepressedScore() {
        return depressedScore;
    }

    public void setDepressedScore(int depressedScore) {
        this.depressedScore = depressedScore;
    }

    public String getExamTime() {
        return examTime;
    }

    public void setExamTime(String examTime) {
        this.examTime = examTime;
    }

    public int getAnxiousScore() {
        return anxiousScore;
    }

    public void setAnxiousScore(int anxiousScore) {
        this.anxiousScore = anxiousScore;
    }

    public String getAnxiousLevel() {
        return anxiousLevel;
    }

    public void setAnxiousLevel(String anxiousLevel) {
        this.anxiousLevel = anxiousLevel;
    }
}
