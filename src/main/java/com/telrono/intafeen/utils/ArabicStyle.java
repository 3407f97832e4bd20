/*
 * Loads the bold and normal Arial typefaces from the app's assets once and hands them out, bold by
 * default, and wraps a fresh Reshaping for each reshape call. setAssetManager must run before
 * getTypeface, or the getters return null.
 */
package com.telrono.intafeen.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class ArabicStyle {
	
	 private static Typeface typefaceBold;
	 private static Typeface typefaceNormal;
	 
	 public static void setAssetManager(AssetManager asset){
		 typefaceBold = Typeface.createFromAsset(asset, "fonts/ARIALBD.TTF");
		 typefaceNormal = Typeface.createFromAsset(asset, "fonts/arial.ttf");
	 }
	 public static Typeface getTypeface(){
		 return getTypeface(true);
	 }
	 public static Typeface getTypeface(boolean bold){
		 return (bold)?typefaceBold:typefaceNormal;
	 }

	 public static String reshape(String msg){
		 Reshaping rs = new Reshaping();
		 return rs.reshape(msg);
	 }
	
}
