/*
 * Response holder for comment requests, adding a comment list, text, parent id and nesting flag.
 */
package com.rentavik.clinical.server.response;

import com.rentavik.clinical.models.Comment;

import java.util.ArrayList;

public class CommentResponse extends BasicResponse {
	public ArrayList<Comment> comments;
	public String comment;
	public String parentId;
	public boolean isNestedComment;
}
