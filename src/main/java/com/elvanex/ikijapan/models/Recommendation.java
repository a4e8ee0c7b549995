/*
 * Value object for an ad, holding its id and its image, thumbnail and url strings. All four are
 * set once through the constructor and have no setters.
 */
package com.elvanex.ikijapan.models;

public class Recommendation {

    private Integer id;
    private String image;
    private String thumbnail;
    private String url;

    public Recommendation(Integer id, String image, String thumbnail, String url) {
        this.id = id;
        this.image = image;
        this.thumbnail = thumbnail;
        this.url = url;
    }

    public Integer getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Prints the three strings but leaves out the id.
        return String.format("<Recommendation image=%s thumbnail=%s url=%s>", this.image, this.thumbnail, this.url);
    }

}
