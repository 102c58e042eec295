/*
 * BasicResponse holding topics and selected topic ids, both starting as empty lists, plus a
 * force-update flag.
 */
package com.rentavik.clinical.server.response;

import com.rentavik.clinical.models.Topic;

import java.util.ArrayList;

public class TopicResponse extends BasicResponse {

	public ArrayList<Topic> topics = new ArrayList<Topic>();

	public ArrayList<String> selectedTopicIds =new ArrayList<>(3);

	public boolean mForceUpdate = false;

}
