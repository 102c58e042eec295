/*
 * A serializable thread comment. Only a top-level comment owns a list of nested replies; a nested
 * one points to its parent by id instead. Two comments are equal when their ids match.
 */
package com.rentavik.clinical.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements Serializable
{
	public final String commentId;

	public final ArrayList<Comment> nestedComments;

	public final String parentCommentId;

	public final boolean isNestedComment;

	public String title;

	public boolean isThanked;

	public int thankCount;

	public boolean isFeatured;

	public String userId;

	public String userName;

	public String userProfileUrl;
	
	public String userbadge;
	
	public String userSpeciality;
	
	public String userProfession;


	public Comment(String commentId,boolean isNestedComment,String parentCommentId) 
	{
		this.isNestedComment = isNestedComment;
		this.commentId=commentId;
		this.parentCommentId = parentCommentId;
		// Nested comments get a null list, so callers must use getNestedCommentCount or check for
		// null before touching nestedComments; top-level comments start with capacity 5.
		nestedComments = isNestedComment?null:new ArrayList<Comment>(5);
	}
	
	@Override
	public boolean equals(Object o) 
	{
		if(o==null || !(o instanceof Comment))
			return false;
		Comment comment= (Comment)o;
		// Equality uses commentId alone. If the other comment's id is null the result is false,
		// even when this id is null as well.
		if(comment.commentId==null || !comment.commentId.equals(commentId))
			return false;
		return true;
	}
	
	public int getNestedCommentCount()
	{
		// Returns 0 for nested comments, whose list is null, and for top-level comments with no
		// replies.
		return nestedComments==null?0:nestedComments.size();
	}
}
