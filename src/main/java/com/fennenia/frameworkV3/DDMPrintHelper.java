package com.fennenia.frameworkV3;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.print.PrintHelper;

/**
 * Prints a bitmap as one job through Android's print framework, scaled to fit the page.
 */
public class DDMPrintHelper {
	public static void PrintBitmap(String jobName, Bitmap bitmap, Context context) {
		PrintHelper printHelper = new PrintHelper(context);
		printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
		printHelper.printBitmap(jobName, bitmap);
	}
}
