/*
 * A round's title, speciality, description and an array of option strings.
 */
package com.rentavik.clinical.models;

public class Rounds {
    public String title;
    public String speciality;
    public String description;
    public String[] options;
}
