/*
 * A serializable image reference: a fixed URL, its width and height, and a YouTube flag.
 */
package com.rentavik.clinical.models;

import java.io.Serializable;

public class ImageData implements Serializable
{
	public final String imageUrl;
	public int width,height;
	public boolean isYoutube;
	
	public ImageData(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
