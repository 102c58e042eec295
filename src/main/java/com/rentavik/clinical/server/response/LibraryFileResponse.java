/*
 * BasicResponse that adds file ids, an array-request flag and a suggestion string.
 */
package com.rentavik.clinical.server.response;

public class LibraryFileResponse extends BasicResponse {

	public String[] mFileIds;

	public boolean isArrayRequest;

	public String mSuggestion;
}
