/*
 * Caches two typefaces loaded from the app's assets in static fields. The primary one must be
 * loaded by loadPrimaryTypeface first, or getPrimaryTypeface returns null; the secondary one loads
 * on its first get. A failed load prints the error and leaves the field null, so the next call
 * tries again.
 */
package com.cyvorio.rc.commons.xutils;

import android.graphics.Typeface;

import com.solsabex.framework.utils.BaseApp;

public class TypefaceUtils {

	public static Typeface primaryTypeface;
	public static Typeface secondaryTypeface;

	public static void loadPrimaryTypeface(){
		try {
			if(primaryTypeface == null){
				primaryTypeface = Typeface.createFromAsset(BaseApp.getAppContext().getAssets(),
						"font/fzktjt.ttf");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	public static Typeface getPrimaryTypeface(){
		return primaryTypeface;
	}

	public static Typeface getSecondaryTypeface(){
		try {
			if(secondaryTypeface == null){
				secondaryTypeface = Typeface.createFromAsset(BaseApp.getAppContext().getAssets(), "font/FZCY.TTF");
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return  secondaryTypeface;
	}
}
