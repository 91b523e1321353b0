/*
 * Resolves font names to Typefaces. Results are cached in a map that starts with four system
 * families, and every later lookup is added to it. GetSupportedFonts builds the name list once
 * from the .ttf files in the "Fonts" assets folder plus system families allowed by the API level.
 * GetFontIndex reads that list, so GetSupportedFonts must run first. Descriptors carry style as
 * "-bold" and "-italic" suffixes, which are stripped before lookup.
 */
package com.fennenia.frameworkV3.view;

import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;

import com.fennenia.frameworkV3.DDMActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FontHelper {

	private static String[] supportedFonts = null;
	static Map<String, Typeface> typefaces = new HashMap<String, Typeface>(30);

	static {
		typefaces.put("default", Typeface.DEFAULT);
		typefaces.put("monospace", Typeface.MONOSPACE);
		typefaces.put("serif", Typeface.SERIF);
		typefaces.put("sans-serif", Typeface.SANS_SERIF);
	}
	
	public static int GetFontIndex(String font){
		if(font != null){
			// Requires supportedFonts to be built; a null or unknown name gives index 0.
			for (int i = 0; i < supportedFonts.length; i++) {
				if(font.equals(supportedFonts[i])){
					return i;
				}
			}
		}
		return 0;
	} 

	public static String[] GetSupportedFonts() {
		if (supportedFonts == null) {
			ArrayList<String> fonts = new ArrayList<String>();
			try {
				String[] list = DDMActivity.instance.getAssets().list("Fonts");
				for (String s : list) {
					Log.d("listFonts:", s);
					// Dropping ".ttf" makes the names match the "Fonts/" + name + ".ttf" path used
					// by GetTypeface.
					fonts.add(s.replace(".ttf", ""));
				}
			} catch (IOException e) {

			}
			fonts.add("monospace");
			fonts.add("serif");
			fonts.add("sans-serif");
			// The light and condensed families are added from API 16, and thin from API 17.
			if(Build.VERSION.SDK_INT >= 16){
				fonts.add("sans-serif-light");
				fonts.add("sans-serif-condensed");
				if(Build.VERSION.SDK_INT >= 17){
					fonts.add("sans-serif-thin");
				}
			}
			supportedFonts = new String[fonts.size()];
			fonts.toArray(supportedFonts);
		}
		return supportedFonts;
	}
	
	public static Typeface GetTypeface(String fontName) {
		Typeface typeface = typefaces.get(fontName);
		if (typeface == null) {
			// On APIs without these families, their names map to SANS_SERIF instead of an asset
			// lookup.
			if (Build.VERSION.SDK_INT < 17) {
				if (fontName.equals("sans-serif-thin")) {
					typeface = Typeface.SANS_SERIF;
				} else if (Build.VERSION.SDK_INT < 16) {
					if (fontName.equals("sans-serif-light") || fontName.equals("sans-serif-condensed")) {
						typeface = Typeface.SANS_SERIF;
					}
				}
			}
			
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(DDMActivity.instance
							.getAssets(), "Fonts/" + fontName + ".ttf");
				} catch (Exception e) {
					typeface = null;
					Log.e("font ttf not exists", fontName);
				}
			}

			if (typeface == null) {
				// Last fallback: a system family looked up by name.
				typeface = Typeface.create(fontName, Typeface.NORMAL);
			}
			// Every result, fallbacks included, is cached, so each name is resolved once.
			typefaces.put(fontName, typeface);
		}

		return typeface;
	}
	
	/**
	 * "Title-bold-italic" gives ("Title", BOLD|ITALIC); replace removes every occurrence of a
	 * suffix.
	 */
	public static Pair<String, Integer> ParseFont(String fontDescriptor){
		String fontName = fontDescriptor;
		int fontType;
		if (fontName.contains("-bold")) {
			fontName = fontName.replace("-bold", "");
			fontType = Typeface.BOLD;
		} else {
			fontType = Typeface.NORMAL;
		}
		if (fontName.contains("-italic")) {
			fontName = fontName.replace("-italic", "");
			fontType |= Typeface.ITALIC;
		}
		return new Pair<String, Integer>(fontName, fontType);
	}
	
	/**
	 * Parses like ParseFont, then applies the style through setTypeface.
	 */
	public static void SetTextViewFont(TextView view, String fontDescriptor) {
		String fontName = fontDescriptor;
		int fontType;
		if (fontName.contains("-bold")) {
			fontName = fontName.replace("-bold", "");
			fontType = Typeface.BOLD;
		} else {
			fontType = Typeface.NORMAL;
		}
		if (fontName.contains("-italic")) {
			fontName = fontName.replace("-italic", "");
			fontType |= Typeface.ITALIC;
		}

		Typeface tf = GetTypeface(fontName);
		view.setTypeface(tf, fontType);
	}
}
