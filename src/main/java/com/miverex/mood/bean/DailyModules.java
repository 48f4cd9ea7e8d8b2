/*
 * Holds one module's fields and writes them to and reads them from a Parcel, so it can travel in
 * an Intent or a Bundle; only sort and selected have setters.
 */
package com.miverex.mood.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日常模块
 */
public class DailyModules implements Parcelable {

    private int id;
    private String name;
    private int type;
    private String logoUrl;
    private String bannerUrl;
    private String motto;
    private String description;
    private int peopleCnt;
    private int trainId;
    private int singleTrainId;
    private int sort;
    /**
     * A selection flag that is parcelled with the rest of the fields.
     */
    private boolean selected;

    /**
     * Leaves every field at its default; the Parcel constructor below fills them instead.
     */
    public DailyModules() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getMotto() {
        return motto;
    }

    public String getDescription() {
        return description;
    }

    public int getPeopleCnt() {
        return peopleCnt;
    }

    public int getTrainId() {
        return trainId;
    }

    public int getSingleTrainId() {
        return singleTrainId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or moving
     * a field in one and not the other shifts every later read.
     */
    protected DailyModules(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        logoUrl = in.readString();
        bannerUrl = in.readString();
        motto = in.readString();
        description = in.readString();
        peopleCnt = in.readInt();
        trainId = in.readInt();
        singleTrainId = in.readInt();
        sort = in.readInt();
        // selected travels as one byte: true is written as 1, and any nonzero byte reads back as
        // true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(logoUrl);
        dest.writeString(bannerUrl);
        dest.writeString(motto);
        dest.writeString(description);
        dest.writeInt(peopleCnt);
        dest.writeInt(trainId);
        dest.writeInt(singleTrainId);
        dest.writeInt(sort);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; the platform uses it to rebuild single objects and
     * arrays from a Parcel.
     */
    public static final Creator<DailyModules> CREATOR = new Creator<DailyModules>() {
        @Override
        public DailyModules createFromParcel(Parcel in) {
            return new DailyModules(in);
        }

        @Override
        public DailyModules[] newArray(int size) {
            return new DailyModules[size];
        }
    };
}
