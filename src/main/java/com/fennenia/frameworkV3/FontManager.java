/*
 * Lists the system font files whose extension is .ttf, .otf or .ttc in any letter case, and
 * returns their names without that extension, sorted.
 */
package com.fennenia.frameworkV3;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the system's fonts by file name, without the extension: "Roboto-Regular.ttf" gives
 * "Roboto-Regular".
 */
public class FontManager {
	static final String systemFontsPath = "/system/fonts";

	public static ArrayList<String> enumerateFonts() {
		ArrayList<String> fonts = new ArrayList<String>();
		File[] files = new File(systemFontsPath).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				int dot = name.lastIndexOf('.');
				// dot > 0 skips names with no dot, and names such as ".ttf" that would leave an
				// empty font name.
				if (dot > 0 && name.substring(dot).matches("(?i)\\.(ttf|otf|ttc)")) {
					fonts.add(name.substring(0, dot));
				}
			}
		}
		Collections.sort(fonts);
		return fonts;
	}
}
