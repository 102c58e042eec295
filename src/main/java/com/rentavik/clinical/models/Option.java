/*
 * One answer option's text and its poll percentage, which starts at 0.
 */
package com.rentavik.clinical.models;

public class Option {
    public String option;
    public int pollPercent=0;
}
