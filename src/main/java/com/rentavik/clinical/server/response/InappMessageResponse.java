/*
 * BasicResponse with one load-more flag, false unless set.
 */
package com.rentavik.clinical.server.response;

public class InappMessageResponse extends BasicResponse {
	public boolean mIsloadMore = false;
}
