/*
 * BasicResponse for round and talk requests; the retry queue replays it for type 2 and 7 rows, and
 * BackGroundService sets mType before each getTalk call.
 */
package com.rentavik.clinical.server.response;

public class RoundsResponse extends BasicResponse {

	public String mThumbnailHash = null;

	public String body;

	public String[] options;

	public boolean isLoadMore = false;

	public String imageFile;

	public String mMetaData;

	public String answer;

	public String title;

	public String speciality;

	public boolean doNotConsider = false;

	public String roundType;

	public int caseType;

	public boolean isSolved;

	public int mImageCount;

}
