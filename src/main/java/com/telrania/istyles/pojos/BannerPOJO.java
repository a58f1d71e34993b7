package com.telrania.istyles.pojos;

/**
 * One app banner of a banner feed: its name, full image URL and store app id.
 */
public class BannerPOJO {
    private String name;
    private String image;
    private String appId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
