/*
 * A flip case with a fixed id, a page-info string and an image.
 */
package com.rentavik.clinical.models;

public class FlipCase {

    public final String id;
    public String pageInfo;
    public ImageData image;

    public FlipCase(String id) {
        this.id = id;
    }

}
