/*
 * Holds one medication record: the doctor, hospital and creation time, and a list of Medicines
 * entries.
 */
package com.miverex.mood.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用药档案
 */
public class MedicineDoc implements Serializable {

    private int id;
    private String doctor;
    private String hospital;
    private String createTime;
    /**
     * Starts empty and has no setter, so getMedicines never returns null. It returns the live
     * list, so a caller that adds to it changes this record.
     */
    private List<Medicines> medicines = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getHospital() {
        return hospital;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<Medicines> getMedicines() {
        return medicines;
    }
}
