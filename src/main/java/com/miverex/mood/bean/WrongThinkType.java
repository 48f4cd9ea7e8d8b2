/*
 * Lets Android flatten the bean into a Parcel: the protected constructor reads fields in the order
 * writeToParcel writes them, and CREATOR hands that constructor to the framework when a parcel or
 * array is unpacked.
 */
package com.miverex.mood.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A type of thinking error; isChecked is 1 when the user picked it. Parcelable, as the screens pass
 * lists of it in intents.
 */
public class WrongThinkType implements Parcelable {

    private int id;
    private String title;
    private String content;
    private String logoUrl;
    private int isChecked;

    public WrongThinkType() {
    }

    /**
     * The order must match writeToParcel exactly: an int, three strings, then an int; reordering
     * or adding a field on one side only shifts every later read.
     */
    protected WrongThinkType(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        logoUrl = in.readString();
        isChecked = in.readInt();
    }

    /**
     * The framework finds this by name, so it must stay public, static, final and called CREATOR.
     */
    public static final Creator<WrongThinkType> CREATOR = new Creator<WrongThinkType>() {
        @Override
        public WrongThinkType createFromParcel(Parcel in) {
            return new WrongThinkType(in);
        }

        @Override
        public WrongThinkType[] newArray(int size) {
            return new WrongThinkType[size];
        }
    };

    @Override
    public int describeContents() {
        // 0, since no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(logoUrl);
        dest.writeInt(isChecked);
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }
}
