/*
 * A topic with a fixed id, text fields and a following flag. Equality compares ids only.
 */
package com.rentavik.clinical.models;

public class Topic
{

	public final String id;
	public String title;
	public String description;
	public String internalTitle;
	public boolean isFollowing=false;

	public Topic(String topicId)
	{
		this.id = topicId;
	}

	@Override
	public boolean equals(Object o) 
	{
		if(o==null || !(o instanceof Topic))
			return false;
		Topic t=(Topic)o;
		// A null id on this topic makes equals false, even when it is compared with itself.
		if(id==null || !id.equals(t.id))
			return false;
		return true;
	}
}
