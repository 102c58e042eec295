/*
 * Carries the context, API type and response for a request; build attaches the response and
 * returns itself.
 */
package com.rentavik.clinical.server;

import android.content.Context;

import com.rentavik.clinical.server.response.BasicResponse;

public class ParamsBuilder {
	
	public Context mContext;
	public int mApiType;
	public BasicResponse mResponse=null;
	
	

	public ParamsBuilder build(BasicResponse response){
		mResponse=response;
		return this;
	}
	
}
