/*
 * Holds one mood type (an id, a name and an int type, plus three progress values and a visibility
 * flag) and moves between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel handle the same seven fields in the same order, and CREATOR calls that
 * constructor, so the two must always change together.
 */
package com.miverex.mood.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 情绪类型
 */
public class MoodTypes implements Parcelable {

    private int id;
    private String name;
    private int type;
    /**
     * The three progress values have setters and no range check, and nothing here ties them to one
     * another.
     */
    private int progress;
    private int secondProgress;
    private int saveProgress;
    private boolean visible;

    public MoodTypes() {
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

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSecondProgress() {
        return secondProgress;
    }

    public void setSecondProgress(int secondProgress) {
        this.secondProgress = secondProgress;
    }

    public int getSaveProgress() {
        return saveProgress;
    }

    public void setSaveProgress(int saveProgress) {
        this.saveProgress = saveProgress;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A mismatch would shift
     * every later value, for example putting a progress number into type.
     */
    protected MoodTypes(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        progress = in.readInt();
        secondProgress = in.readInt();
        saveProgress = in.readInt();
        // Any non-zero byte reads as true, which matches the 1 or 0 written below.
        visible = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(progress);
        dest.writeInt(secondProgress);
        dest.writeInt(saveProgress);
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<MoodTypes> CREATOR = new Creator<MoodTypes>() {
        @Override
        public MoodTypes createFromParcel(Parcel in) {
            return new MoodTypes(in);
        }

        @Override
        public MoodTypes[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill.
            return new MoodTypes[size];
        }
    };
}
