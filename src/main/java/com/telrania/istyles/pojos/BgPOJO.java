package com.telrania.istyles.pojos;

/**
 * One background of a background category feed; image is the full URL.
 */
public class BgPOJO {
    private String name;
    private String version;
    private String image;

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
