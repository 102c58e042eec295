/*
 * Turns phone contacts into JSON objects with email, phone and name keys, either one at a time or
 * as an array in list order; the id field is never written.
 */
package com.rentavik.clinical.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneContact
{
	public String name;
	public String email;
	public String phone;
	public String id;
	
	/**
	 * org.json's put removes the key when the value is null, so null fields are left out, not
	 * written as null. Any exception is logged and a partly filled object is returned.
	 */
	private JSONObject toJSONObject()
	{
		JSONObject object =new JSONObject();
		try 
		{
		object.put("email",email);
		object.put("phone",phone);
		object.put("name", name);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
	public String toJSON()
	{
		return toJSONObject().toString();
	}
	public static String toJSON(ArrayList<PhoneContact> contacts)
	{
		JSONArray array = new JSONArray();
		// Keeps the list order; the list itself must not be null.
		for(PhoneContact contact:contacts)
			array.put(contact.toJSONObject());
		return array.toString();
	}
	
	@Override
	public String toString() {		
		return toJSON();
	}
}
