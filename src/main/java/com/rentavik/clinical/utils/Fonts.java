/*
 * Hands out typefaces loaded from the app's font assets through one shared instance. getInstance
 * creates that instance on the first call, using the context it is given, and returns it on every
 * later call. Each getter loads its font file on first use and keeps it in a field for the calls
 * that follow.
 */
package com.rentavik.clinical.utils;

import android.content.Context;
import android.graphics.Typeface;

public class Fonts {
	static Fonts fonts = null;

	public static Fonts getInstance(Context context) {
		if (fonts == null) {
			fonts = new Fonts(context);
		}
		return fonts;
	}

	private final Context context;
	private Typeface avenir,din,robotoBold,ptSansRegular,robotoReg,robotoMed;

	public Fonts(Context context) {
		this.context = context;
	}
	
	public Typeface getActionBarTitleFont() {
		// The assignment inside the conditional stores the loaded font, so each asset file is read
		// once per Fonts instance.
		return avenir == null ? avenir = Typeface.createFromAsset(context.getAssets(),"fonts/avenir_light.ttf") :avenir;
	}


	public Typeface getDin() {
		return din == null ? din = Typeface.createFromAsset(context.getAssets(),"fonts/din_regular.otf") :din;
	}

	public Typeface getPrimaryBold(){
		return robotoBold == null ? robotoBold = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Bold.ttf") : robotoBold;
	}

	public Typeface getSecondaryRegular(){
		return ptSansRegular == null ? ptSansRegular = Typeface.createFromAsset(context.getAssets(),"fonts/pt_sans_regular.ttf") : ptSansRegular;
	}
	
	public Typeface getSecondary(){
		return robotoReg == null ? robotoReg = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Regular.ttf") : robotoReg;
	}
	
	public Typeface getIntermediate(){
		return robotoMed == null ? robotoMed = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Medium.ttf"): robotoMed;
		
	}
	
	

}
