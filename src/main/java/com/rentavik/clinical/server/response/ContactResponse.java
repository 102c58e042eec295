/*
 * BasicResponse that also carries a list of phone contacts.
 */
package com.rentavik.clinical.server.response;

import com.rentavik.clinical.models.PhoneContact;

import java.util.ArrayList;

public class ContactResponse extends BasicResponse {

	public ArrayList<PhoneContact> mContacts;
}
