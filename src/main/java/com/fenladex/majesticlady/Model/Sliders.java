/*
 * Holds one slider image's URL string, set once by the constructor.
 */
package com.fenladex.majesticlady.Model;

public class Sliders {
    private String imageurl;

    public Sliders(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImageurl() {
        return imageurl;
    }
}
