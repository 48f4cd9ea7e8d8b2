/*
 * Holds one daily-reading item and passes between Android components as a Parcelable. The item has
 * an id, a category, a name, start and end color strings, a people count and a selected flag.
 * writeToParcel and the Parcel constructor handle the same seven fields in one order, which
 * CREATOR relies on.
 */
package com.miverex.mood.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 每日必读
 */
public class MustReadings implements Parcelable {

    private int id;
    private int categoryId;
    private String name;
    /**
     * The colors are stored as the strings given and are never parsed here.
     */
    private String startColor;
    private String endColor;
    private int peopleCnt;
    /**
     * The only field with a setter; it defaults to false.
     */
    private boolean selected;

    public MustReadings() {
    }

    public int getId() {
        return id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    public int getPeopleCnt() {
        return peopleCnt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The read order must match writeToParcel exactly: int, int, three strings, int, then one
     * byte.
     */
    protected MustReadings(Parcel in) {
        id = in.readInt();
        categoryId = in.readInt();
        name = in.readString();
        startColor = in.readString();
        endColor = in.readString();
        peopleCnt = in.readInt();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(categoryId);
        dest.writeString(name);
        dest.writeString(startColor);
        dest.writeString(endColor);
        dest.writeInt(peopleCnt);
        // The boolean is written as a single byte, 1 or 0, and read back as true for any non-zero
        // value.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MustReadings> CREATOR = new Creator<MustReadings>() {
        @Override
        public MustReadings createFromParcel(Parcel in) {
            return new MustReadings(in);
        }

        @Override
        public MustReadings[] newArray(int size) {
            // Returns an array of nulls of the given size for the framework to fill.
            return new MustReadings[size];
        }
    };
}
