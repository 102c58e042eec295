/*
 * A serializable affiliation with a fixed name and mutable address, city and phone fields.
 */
package com.rentavik.clinical.models;

import java.io.Serializable;

public class Affiliation implements Serializable
{
	public final String name;
	public String address1;
	public String address2;
	public String city;
	public String phone;

	public Affiliation(String name) {
		this.name = name;
	}
}
