/*
 * Holds one plan the user practises: title, target and level, progress as finishNum of totalNum
 * with a separate finishRate, the next time index, a certificate flag and a nested PlanList. Every
 * field has a plain setter and nothing is derived, so the three progress values stay consistent
 * only if callers set them together.
 */
package com.miverex.mood.bean;

import java.io.Serializable;

/**
 * A plan the user practises, with its progress and weekly trainings.
 */
public class PractisePlan implements Serializable {

    private int id;
    private String title;
    private String target;
    private int level;
    private int finishNum;
    private int totalNum;
    /**
     * Stored, not computed. For example, finishNum 3 and totalNum 12 do not make this 0.25; it
     * keeps whatever was last set. Nothing here divides by totalNum, so a total of zero causes no
     * error in this class.
     */
    private double finishRate;
    /**
     * A raw int with no range check against totalNum.
     */
    private int nextTimeIndex;
    /**
     * An int flag, not a boolean.
     */
    private int showCertificate;
    /**
     * Has no default, so it is null until setPlanList is called; callers must check for null
     * before use.
     */
    private PlanList planList;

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

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFinishNum() {
        return finishNum;
    }

    public void setFinishNum(int finishNum) {
        this.finishNum = finishNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public double getFinishRate() {
        return finishRate;
    }

    public void setFinishRate(double finishRate) {
        this.finishRate = finishRate;
    }

    public int getNextTimeIndex() {
        return nextTimeIndex;
    }

    public void setNextTimeIndex(int nextTimeIndex) {
        this.nextTimeIndex = nextTimeIndex;
    }

    public int getShowCertificate() {
        return showCertificate;
    }

    public void setShowCertificate(int showCertificate) {
        this.showCertificate = showCertificate;
    }

    public PlanList getPlanList() {
        return planList;
    }

    public void setPlanList(PlanList planList) {
        this.planList = planList;
    }
}
