/*
 * BasicResponse with one extra id string; BackGroundService passes a fresh one to fetch the
 * library list.
 */
package com.rentavik.clinical.server.response;

public class LibraryListResponse extends BasicResponse {

	public String id;
}
