package com.solsadex.android.util;

import android.content.Context;
import android.graphics.Typeface;

import com.solsadex.android.engine.EngineStatics;

/**
 * Depending on the current locale
 * choose right font for displaying different languages
 */
public class FontChooser {

	public static Typeface getDefaultFont(Context context){
		String language = context.getResources().getConfiguration().locale.getLanguage();
		// Polish uses the system font; every other language loads the bundled asset on each call.
		if(language.equals("pl") ){
			return Typeface.DEFAULT;
		}else{
			return  Typeface.createFromAsset(context.getAssets(), EngineStatics.FONT);
		}
	}

}
