/*
 * Serializable holder for two Trains lists, training packs and action packs, both starting empty.
 */
package com.miverex.mood.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 模块对应在计划
 */
public class PlanList implements Serializable{

    //训练包
    private List<Trains> trainsList = new ArrayList<>();
    //动作包
    private List<Trains> actionList = new ArrayList<>();

    /**
     * Getters return the stored lists themselves; setters replace them, including with null.
     */
    public List<Trains> getTrainsList() {
        return trainsList;
    }

    public void setTrainsList(List<Trains> trainsList) {
        this.trainsList = trainsList;
    }

    public List<Trains> getActionList() {
        return actionList;
    }

    public void setActionList(List<Trains> actionList) {
        this.actionList = actionList;
    }
}
