package com.telrania.istyles.pojos;

/**
 * One entry of the more-apps feed: its name, full icon URL and the URL a tap opens.
 */
public class MoreAppsPOJO {
    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
