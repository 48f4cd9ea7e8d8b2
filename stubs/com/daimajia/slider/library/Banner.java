// The maker's banner bean, kept in the slider library's package (com.daimajia.slider:library
// itself is served): one slide of a banner slider. HomeFragment fills it by hand (img); Gson
// fills it from the server's "banners" JSON in LiveFragment (imgUrl). A TextSliderView carries
// it in its bundle to the click handler.
package com.daimajia.slider.library;

import java.io.Serializable;

public class Banner implements Serializable {

    private int id;
    private String img;
    private String imgUrl;
    private String title;
    private int type;
    private int sourceId;
    private int isShareEnabled;
    private String shareImgUrl;
    private String detailImgUrl;
    private boolean isClick;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getIsShareEnabled() {
        return isShareEnabled;
    }

    public void setIsShareEnabled(int isShareEnabled) {
        this.isShareEnabled = isShareEnabled;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public void setShareImgUrl(String shareImgUrl) {
        this.shareImgUrl = shareImgUrl;
    }

    public String getDetailImgUrl() {
        return detailImgUrl;
    }

    public void setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
    }

    public boolean isClick() {
        return isClick;
    }
}
