/*
 * Turns JSON bodies returned by the server into fields on the response objects and into model
 * objects, and applies the side effects that some bodies carry. Most payloads nest the real
 * content as data.data, while the outer data object holds metadata such as the in-app notification
 * count. extractBasicResponse decides success or failure and writes its flags to shared
 * preferences and to the in-app messages content provider. The comment and topic parsers build
 * model lists by hand, and the library parsers hand the nested JSON to Gson. All methods are
 * static and keep no state between calls.
 */
package com.rentavik.clinical.server;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.models.AccountDetails;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.models.ExternalLink;
import com.rentavik.clinical.models.Topic;
import com.rentavik.clinical.models.library.LibraryHeaderModel;
import com.rentavik.clinical.models.poc.POCFile;
import com.rentavik.clinical.server.response.BasicResponse;
import com.rentavik.clinical.server.response.CommentResponse;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.server.response.TopicResponse;
import com.rentavik.clinical.utils.L;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtractResponse {

	/**
	 * Does nothing unless the HTTP code is OKAY, so on other codes success keeps whatever value it
	 * already had. A body with "error_msg" counts as a failure and must also carry an int "code",
	 * otherwise the JSONException propagates to the caller.
	 */
	protected static void extractBasicResponse(Context context, BasicResponse response) throws JSONException {

		if (response.responseCode == BasicResponse.OKAY) {
			JSONObject rootDataObject;
			if(response.responseContent!=null){
				JSONObject jsonObject = new JSONObject(response.responseContent);
				if (jsonObject.has("error_msg")) {
					response.success = false;
					response.customErrorCode = jsonObject.getInt("code");
					response.customErrorMessage = jsonObject.getString("error_msg");
					
				} else {
					response.success = true;
					// Any exception while applying the data block is only printed, so success
					// stays true even if a preference or provider write fails partway through.
					try {
						
						if (jsonObject.has("data")) {
							rootDataObject = jsonObject.getJSONObject("data");
							// Both flags fall back to false when the keys are absent.
							response.mLoadMoreLibFiles = rootDataObject.optBoolean("load_more", false);
							response.mFlushData = rootDataObject.optBoolean("flush_cache", false);
							L.d("Flushdata "+response.mFlushData);
							if (rootDataObject.has("inpp_notification_count")) {
								ContentValues cv = new ContentValues();
								cv.put("count", rootDataObject.getInt("inpp_notification_count"));
								// Tries an update first and inserts a row with _id -1 only when no
								// row matched (count 0), so later updates have a row to change.
								int count = context.getContentResolver().update(Tables.InAppMessages.CONTENT_URI, cv, null, null);
									if (count == 0) {
										cv.put("_id", "-1");
										context.getContentResolver().insert(Tables.InAppMessages.CONTENT_URI, cv);
									}																							
								L.d("INAPP_NOTIFICATION_COUNT " + rootDataObject.getInt("inpp_notification_count"));
							}
							
							if(rootDataObject.has("version_update")){
								
								// The stored id defaults to -1, so the first version_update with
								// _id 0 or more is saved. Example: stored 4 and incoming 5 saves
								// the new JSON and id; incoming 4 is ignored.
								long id=PreferenceGeneral.getInstance(context).getLong("notificationid", -1L);
														
								JSONObject object=rootDataObject.getJSONObject("version_update");		
								
								if(object.getLong("_id")>id){
									PreferenceGeneral.getInstance(context).addPreference("vesionnotificationjson", object.toString());
									PreferenceGeneral.getInstance(context).addPreference("notificationid", object.getLong("_id"));
								
								}
							
							}
							if(rootDataObject.has("is_event")){							
						
								// An agendastatus of 5 means the previous response had no is_event
								// (see the else branch), and 5 is also the default. So the agenda
								// is fetched once when is_event first appears, and setting the
								// status to 1 stops later responses from fetching it again. The
								// listener ignores the result.
								if(PreferenceGeneral.getInstance(context).getInt("agendastatus", 5)==5){
									UIController.getAgenda(context, new EventResponse(), new IResultListener<EventResponse>() {
										
										@Override
										public void onResult(EventResponse result) {
										
										}
									});
								}
								
								PreferenceGeneral.getInstance(context).addPreference("agendastatus",1);

								
								
							}else{
								PreferenceGeneral.getInstance(context).addPreference("agendastatus",5);
							}
							
							// The preference is removed when the key is absent, so an old
							// first_tab value does not outlive the server's choice.
							if(rootDataObject.has("first_tab")){							
								PreferenceGeneral.getInstance(context).addPreference("first_tab",rootDataObject.getInt("first_tab"));							
							}else{
								PreferenceGeneral.getInstance(context).removePreference("first_tab");
							}
						}	

					} catch (Exception e) {
						e.printStackTrace();
					}
										
				}
				
			}else{
				response.success = false;
			}
		}
	}

	/**
	 * Sets mRoundId from data.data._id only on an OKAY response with a body; in every other case
	 * the field is left as it was.
	 */
	protected static void extractCreateRound(Context context, RoundsResponse response) throws JSONException {
		if (response.responseCode == BasicResponse.OKAY && response.responseContent != null) {

			JSONObject jsonObject = new JSONObject(response.responseContent);

			if (jsonObject.has("data")) {
				JSONObject dataObject = jsonObject.getJSONObject("data");

				if (dataObject.has("data")) {
					JSONObject roundDetails = dataObject.getJSONObject("data");
					response.mRoundId = roundDetails.getString("_id");

				}
			}
		}

	}
	
	/**
	 * Unlike extractBasicResponse, this method checks neither responseCode nor a null body before
	 * parsing.
	 */
	protected static void extractComments(Context context, CommentResponse response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response.responseContent);

		JSONObject dataObject;
		JSONArray commentsArray;
		JSONArray nestedComments;
		JSONObject properties;
		if (jsonObject.has("data")) {
			dataObject = jsonObject.getJSONObject("data");
			if (dataObject.has("data")) {
				commentsArray = dataObject.getJSONArray("data");
				ArrayList<Comment> comments=new ArrayList<Comment>();
				JSONObject userObject;
				JSONObject commentObject; 
				
				// is_featured, is_thanked, thanked_count, title and user_details are read with get
				// methods, so one missing field throws and aborts the whole list. Profession,
				// picture and specialty fall back to null. lname falls back to an empty string, so
				// a user with only fname "Asha" becomes "Asha " with a trailing space.
				for (int count = 0; count < commentsArray.length(); count++) {
										
					commentObject = commentsArray.getJSONObject(count);							
					Comment comment = new Comment(commentObject.getString("_id"), false, null);						
					comment.isFeatured=commentObject.getBoolean("is_featured");
					comment.isThanked=commentObject.getBoolean("is_thanked");
					comment.thankCount=commentObject.getInt("thanked_count");
					comment.title=commentObject.getString("title");	
					userObject=commentObject.getJSONObject("user_details");
					comment.userId=userObject.getString("_id");
					comment.userName=userObject.getString("fname")+" "+userObject.optString("lname");
					comment.userProfession =userObject.optString("profession",null);
					comment.userProfileUrl=userObject.optString("profile_pic",null);					
					comment.userSpeciality=userObject.optString("specialty",null);
						
					
					// Badge flags become a JSON array string: star true adds 1 and square true
					// adds 2. Both true gives "[1,2]", and neither gives "[]". Without a badge
					// key, userbadge is not set.
					if(userObject.has("badge")){
							
							JSONArray outarray=new JSONArray();
							
							JSONObject badge=userObject.getJSONObject("badge");						
							
							if(badge.has("badge_star_list"))
								if(badge.getBoolean("badge_star_list"))
									outarray.put(1);
							
							if(badge.has("badge_square_list"))
								if(badge.getBoolean("badge_square_list"))
									outarray.put(2);						
							
							comment.userbadge=outarray.toString();							
						}

					
					nestedComments = commentObject.optJSONArray("comments");
					
					if(nestedComments!=null){
						
						if (nestedComments.length() > 0) {
							
							for (int i = 0; i < nestedComments.length(); i++) {
								properties = nestedComments.getJSONObject(i);
								// Replies are marked as nested and linked to the enclosing
								// comment's commentId. They are attached to that comment rather
								// than added to the top-level list.
								Comment commentNested = new Comment(properties.getString("_id"), true, comment.commentId);
								commentNested.isFeatured=properties.getBoolean("is_featured");
								commentNested.isThanked=properties.getBoolean("is_thanked");
								commentNested.thankCount=properties.getInt("thanked_count");
								commentNested.title=properties.getString("title");
								userObject=properties.getJSONObject("user_details");
								commentNested.userId=userObject.getString("_id");
								commentNested.userName=userObject.getString("fname")+" "+userObject.optString("lname");
								commentNested.userProfession =userObject.optString("profession",null);								
								commentNested.userProfileUrl=userObject.optString("profile_pic",null);							
								commentNested.userSpeciality=userObject.optString("specialty",null);
								

								if(userObject.has("badge")){
									
									JSONArray outarray=new JSONArray();
									
									JSONObject badge=userObject.getJSONObject("badge");						
									
									if(badge.has("badge_star_list"))
										if(badge.getBoolean("badge_star_list"))
											outarray.put(1);
									
									if(badge.has("badge_square_list"))
										if(badge.getBoolean("badge_square_list"))
											outarray.put(2);						
									
									commentNested.userbadge=outarray.toString();							
								}

								comment.nestedComments.add(commentNested);
							}
						}
					}
					
					comments.add(comment);
					
				}
				
				// A non-empty list replaces response.comments; an empty one leaves it untouched.
				if(comments.size()!=0){
					response.comments=comments;
				}else{									
					// An empty list leaves response.comments unchanged and signals NO_RESULTS instead.
					response.customErrorCode=BasicResponse.NO_RESULTS;
				}
			}

			// Unlike extractBasicResponse, this only updates the count and never inserts a row
			// when none exists.
			if (dataObject.has("inpp_notification_count")) {
				ContentValues cv = new ContentValues();
				cv.put("count", dataObject.getInt("inpp_notification_count"));
				context.getContentResolver().update(Tables.InAppMessages.CONTENT_URI, cv, null, null);
			}
		}

	}
	
	/**
	 * Here data.data is a single object, not an array. Nesting and the parent id come from the
	 * response itself, and the result is a one-element list in response.comments.
	 */
	protected static void extractNewComment(Context context, CommentResponse response) throws JSONException {

		JSONObject jsonObject = new JSONObject(response.responseContent);

		JSONObject dataObject;
		JSONObject commentObject;
		if (jsonObject.has("data")) {
			dataObject = jsonObject.getJSONObject("data");
			if (dataObject.has("data")) {
				commentObject = dataObject.getJSONObject("data");
				ArrayList<Comment> comments=new ArrayList<Comment>();
				JSONObject userObject;
				
			
					// parentId is passed only for nested comments; top-level ones get null.
					Comment comment = new Comment(commentObject.getString("_id"), response.isNestedComment, response.isNestedComment?response.parentId:null);
					
					comment.isFeatured=commentObject.getBoolean("is_featured");
					comment.isThanked=commentObject.getBoolean("is_thanked");
					comment.thankCount=commentObject.getInt("thanked_count");
					comment.title=commentObject.getString("title");
					
					userObject=commentObject.getJSONObject("user_details");
					comment.userId=userObject.getString("_id");
					comment.userName=userObject.getString("fname")+" "+userObject.optString("lname");
					comment.userProfession =userObject.optString("profession",null);								
					comment.userProfileUrl=userObject.optString("profile_pic",null);							
					comment.userSpeciality=userObject.optString("specialty",null);
					

					if(userObject.has("badge")){
						
						JSONArray outarray=new JSONArray();
						
						JSONObject badge=userObject.getJSONObject("badge");						
						
						if(badge.has("badge_star_list"))
							if(badge.getBoolean("badge_star_list"))
								outarray.put(1);
						
						if(badge.has("badge_square_list"))
							if(badge.getBoolean("badge_square_list"))
								outarray.put(2);						
						
						comment.userbadge=outarray.toString();							
					}
					
					comments.add(comment);			

				response.comments=comments;
			}

			if (dataObject.has("inpp_notification_count")) {
				ContentValues cv = new ContentValues();
				cv.put("count", dataObject.getInt("inpp_notification_count"));
				context.getContentResolver().update(Tables.InAppMessages.CONTENT_URI, cv, null, null);
			}
		}

	}

	
	/**
	 * Topics are appended to response.topics, so any entries already in the list remain.
	 */
	protected static void extractTopics(Context context, TopicResponse response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response.responseContent);

		JSONObject rootDataObject;
		JSONArray topicsJsonaray;
		if (jsonObject.has("data")) {
			rootDataObject = jsonObject.getJSONObject("data");
			if (rootDataObject.has("data")) {
				topicsJsonaray = rootDataObject.getJSONArray("data");
				JSONObject topicJson;
				
				for (int i = 0; i < topicsJsonaray.length(); i++) {
					topicJson = topicsJsonaray.getJSONObject(i);
					Topic topic = new Topic(topicJson.getString("_id"));
					topic.internalTitle=topicJson.optString("internal_title");
					topic.title=topicJson.optString("title");
					topic.description=topicJson.optString("description");
					response.topics.add(topic);
				}
			}
		}
		
		// Runs even when the body has no data. It assumes the application context is a
		// DailyRoundApplication, because the cast fails otherwise.
		AccountDetails accountDetails = ((DailyRoundApplication) context.getApplicationContext()).getAccount();
		accountDetails.refresh();
		
		// The selected ids come from the refreshed account, not from this response body.
		response.selectedTopicIds=accountDetails.topics;

	}
	
	
	
	/**
	 * A null string yields null, while "[]" yields an empty list, so callers can tell no stored
	 * links apart from zero links. url_type, title and url are all required.
	 */
	public static  ArrayList<ExternalLink> extractExternalLink(Context context,String externalLinkfromdb) throws JSONException {
		
		ArrayList<ExternalLink> links=null;
		
		if(externalLinkfromdb==null){
			return null;
		}else{
		
			JSONArray linkjsonarray=new JSONArray(externalLinkfromdb);
			
			links=new ArrayList<ExternalLink>();			
		
			for(int i=0;i<linkjsonarray.length();i++){
				
				JSONObject linkObj=linkjsonarray.getJSONObject(i);

				ExternalLink link = new ExternalLink(linkObj.getString("url_type"));
				
				link.buttonTitle=linkObj.getString("title");
				link.url=linkObj.getString("url");
				// The button title doubles as the file name.
				link.fileName=link.buttonTitle;					
				links.add(link);
			}
		}
		return links;		
	}

	
	/**
	 * Returns null when either the outer or the inner data key is missing; otherwise Gson maps the
	 * data.data array onto header models.
	 */
	public static LibraryHeaderModel[] extractHeaders(@NonNull String jsonContent) throws JSONException{		
		JSONObject jsonObject = new JSONObject(jsonContent);		
		if (jsonObject.has("data")) {
		JSONObject rootDataObject = jsonObject.getJSONObject("data");

				if (rootDataObject.has("data")) {
					JSONArray array = rootDataObject.getJSONArray("data");
					GsonBuilder builder = new GsonBuilder();
					builder.serializeNulls();
				Gson gson = builder.create();
				return gson.fromJson(array.toString(), LibraryHeaderModel[].class);
			}
				}
		return null;
	}
		
	
	/**
	 * Single-file form: data.data must be an object, and null is returned when either level is
	 * missing.
	 */
	protected static POCFile extractLibraryFile(@NonNull String jsonContent) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonContent);
		if (jsonObject.has("data")) {
			JSONObject rootDataObject = jsonObject.getJSONObject("data");
			if (rootDataObject.has("data")) {
				JSONObject dataObject = rootDataObject.getJSONObject("data");
				GsonBuilder builder = new GsonBuilder();
				builder.serializeNulls();
				Gson gson = builder.create();
				return gson.fromJson(dataObject.toString(), POCFile.class);

			}
		}
		return null;
	}
	
	/**
	 * List form of extractLibraryFile: data.data must be an array. An empty array gives an empty
	 * array, and a missing key gives null.
	 */
	protected static POCFile[] extractLibraryFilesList(@NonNull String jsonContent) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonContent);
		if (jsonObject.has("data")) {
			JSONObject rootDataObject = jsonObject.getJSONObject("data");
			if (rootDataObject.has("data")) {
				JSONArray dataArray = rootDataObject.getJSONArray("data");
				GsonBuilder builder = new GsonBuilder();
				builder.serializeNulls();
				Gson gson = builder.create();
				return gson.fromJson(dataArray.toString(), POCFile[].class);

			}
		}
		return null;
	}

}
