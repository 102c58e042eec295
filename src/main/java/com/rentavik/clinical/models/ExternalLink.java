/*
 * A serializable external link to a video, web page or PDF. Two links are equal when their type
 * strings match, whatever their URLs. For PDFs, a local path in the public Downloads directory is
 * built from fileName and the MD5 of url, and isDownloaded checks whether that file exists.
 */
package com.rentavik.clinical.models;

import android.os.Environment;

import com.rentavik.clinical.utils.DailyroundUtils;

import java.io.File;
import java.io.Serializable;

public class ExternalLink implements Serializable
{
	public String url;
	public final String type;
	public String fileName;
	public String buttonTitle;
	
	public final static String TYPE_YOUTUBE="youtube",TYPE_WEB = "html",TYPE_PDF="pdf";
	public final static int TYPE_ID_YOUTUBE = 2,TYPE_ID_WEB=1,TYPE_ID_PDF=3;
	
	public ExternalLink(String type) 
	{
		this.type=type;
	}
	
	@Override
	public boolean equals(Object o) {
		// Compares type only, so two links with different URLs but the same type count as equal;
		// this.type must not be null.
		return (o!=null && o instanceof ExternalLink && ((ExternalLink)o).type.equals(type));
	}
	
	public String getDownloadableFilePath()
	{
		// Every character of fileName outside A-Z, a-z and 0-9 becomes a space, for example
		// "Guide-v2.1" becomes "Guide v2 1". The name then gets " (", the URL hash and ").pdf".
		// fileName and url must both be set first.
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" +fileName.replaceAll("[^A-Za-z0-9]", " ")+" ("+ DailyroundUtils.getMd5Hash(url)+").pdf";
	}
	
	public boolean isDownloaded()
	{
		// Checks only that a file exists at that path, not its size or contents.
		return new File(getDownloadableFilePath()).exists();
	}
}
