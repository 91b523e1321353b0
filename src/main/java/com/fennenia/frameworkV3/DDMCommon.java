/*
 * Static helpers that the activity layer calls for dialogs, file and asset copying, media-store
 * registration, video metadata, expansion-file lookup, preferences, push-notification flattening
 * and display measurements. Many methods reach the running activity through the static
 * DDMActivity.instance, so that field must be set before they are called. Dialog buttons report
 * back by passing integer callback IDs to DDMActivity.instance.DoCallback rather than taking
 * listener objects. Most I/O failures are caught and printed, and the caller gets a false, null or
 * empty result instead of an exception.
 */
package com.fennenia.frameworkV3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DDMCommon {
	/**
	 * Placed between the external storage root and the package name to form the expansion-file
	 * folder, e.g. root + "/Android/obb/" + packageName.
	 */
	private static final String obbFolderPath = "/Android/obb/";

	/**
	 * One-button dialog with no callback, so closing it reports nothing to the caller.
	 */
	public static void Alert(String title, String message) {
		new AlertDialog.Builder(DDMActivity.instance).setTitle(title).setMessage(message).setIcon(R.drawable.ic_launcher)
				.setPositiveButton("Okay", null).create().show();
	}

	/**
	 * The confirm button fires callbackID. The cancel button and any other cancel both fire
	 * callbackOnCancel, so a dismissal without confirming still reaches the caller.
	 */
	public static void ConfirmAlert(String title, String message, String confirm, String cancel, final int callbackID, final int callbackOnCancel) {
	      AlertDialog alert = new AlertDialog.Builder(DDMActivity.instance)
	            .setTitle(title)
	            .setMessage(message)
	            .setIcon(R.drawable.ic_launcher)
	            .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int whichButton) {
	            	  DDMActivity.instance.DoCallback(callbackID);
	               }})
	            .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int whichButton) {
	            	  DDMActivity.instance.DoCallback(callbackOnCancel);
	               }})
	            .create();
	      // Back-key and outside-touch cancels skip the negative button's listener, so without
	      // this the caller would never hear about them.
	      alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
	          public void onCancel(DialogInterface dialog) {
		          DDMActivity.instance.DoCallback(callbackOnCancel);
	          }
	      });
	      alert.show();
	}
	
	/**
	 * Copies an asset in 256-byte chunks to an absolute file path. Any failure is only printed,
	 * and the caller gets no signal and may be left with a partial file.
	 */
	public static void CopyAssetToFile(String assetName, String fileName){    
		try{
			InputStream myInput = DDMActivity.instance.getResources().getAssets().open(assetName);
			FileOutputStream myOutput = new FileOutputStream(fileName);      
			
			byte[] buffer = new byte[256];
			int length;
			// read returns -1 at end of stream. A zero-length read keeps the loop going and writes
			// nothing.
			while ((length = myInput.read(buffer))>=0) {
				myOutput.write(buffer, 0, length);
			}
			
			myOutput.flush();
			myOutput.close();
			myInput.close();
		}
		catch (Exception e){
			e.printStackTrace();
		}           
	}
	
	/**
	 * Copies the whole source in a single channel transfer. Returns false on any exception; the
	 * source file is never changed.
	 */
	public static boolean CopyFile(String oldFile, String newFile){
		boolean result = true;
		
		try {
			FileInputStream inStream = new FileInputStream(oldFile);
			FileOutputStream outStream = new FileOutputStream(newFile);
			
			FileChannel inChannel = inStream.getChannel();
			Log.d("size", " " + inChannel.size());
			inChannel.transferTo(0, inChannel.size(), outStream.getChannel());
			
			inChannel.close();
			inStream.close();
			
			outStream.flush();
			outStream.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Below API 11 the older text ClipboardManager is used. From API 11 the text is wrapped in a
	 * ClipData with the label "Copied Text".
	 */
	public static void CopyToClipboard(String text) {
		if(android.os.Build.VERSION.SDK_INT < 11){
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) DDMActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
		    clipboard.setText(text);	
		}
		else{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) DDMActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
			clipboard.setPrimaryClip(clip);
		}
	}
	
	/**
	 * Builds and returns "<external root>/fennenia/<path>", e.g. path "videos" gives
	 * "<root>/fennenia/videos". mkdir makes only one level, so a multi-level path whose parents
	 * are missing is not created, yet its path is still returned.
	 */
	public static String CreateExternalAppFolder(String path){
		String folderPath = Environment.getExternalStorageDirectory().getPath() + "/fennenia";

	    File file = new File(folderPath);
	    if(!file.exists()){
	    	file.mkdir();
	    }
	    
	    folderPath += File.separator + path;

        file = new File(folderPath);

        if(!file.exists()){
        	file.mkdir();
        }
        
        return folderPath;
	}
	
	/**
	 * Random UUID in its standard 36-character hyphenated form.
	 */
	public static String CreateGuid() {
	    return UUID.randomUUID().toString();
	}
	
	/**
	 * Writes a MINI_KIND frame of the video as a quality-100 JPEG. Returns false when no frame can
	 * be extracted or the write throws.
	 */
	public static boolean CreateThumbnailForVideo(String videoPath, String filePath){
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        
		if(bitmap != null){
			try{
				FileOutputStream out = new FileOutputStream(filePath);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

				out.flush();
				out.close();
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	 
	/**
	 * Scales the bitmap so it covers width by height while keeping its aspect ratio, then crops
	 * the centre. Example: 1000x500 into 200x200 scales to 400x200, then startX (400-200)/2 = 100
	 * keeps columns 100 to 299. Integer division truncates.
	 */
	public static Bitmap CropAndZoomImage(Bitmap bitmap, int width, int height){
		int nw = bitmap.getWidth();
		int nh = bitmap.getHeight();
		
		// Compares aspect ratios by cross-multiplying, which avoids float division. A source wider
		// than the target gets its height matched; otherwise its width is matched.
		if(nw * height > nh * width){
			nw = nw * height / nh;
			nh = height;
		}
		else{
	   		nh = nh * width / nw;
	   		nw = width;
		}
		   
		Bitmap input = bitmap;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
		   
		// Only the unmatched axis can overflow. When the ratios are equal, the else branch runs
		// with startY 0.
		if(nw > width){
			int startX = (nw - width) / 2;
			bitmap = Bitmap.createBitmap(scaled, startX, 0, width, height);
		}
		else{
			int startY = (nh - height) / 2;
			bitmap = Bitmap.createBitmap(scaled, 0, startY, width, height);
		}
		
		// Only the intermediate scaled bitmap is recycled. The input bitmap is left to the caller,
		// and either call returns its own source when the size already fits.
		if(scaled != bitmap && scaled != input)
			scaled.recycle();
		
		return bitmap;
	}
	
	/**
	 * Same crop, then saved as a quality-100 JPEG. The cropped bitmap is not recycled, and write
	 * errors are only printed.
	 */
	public static void CropAndZoomImage(Bitmap bitmap, String filePath, int width, int height){
	   bitmap = CropAndZoomImage(bitmap, width, height);

	   try{
			FileOutputStream out = new FileOutputStream(filePath);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.flush();
			out.close();
	   } catch (Exception e) {
			e.printStackTrace();
	   }
	}
	
	/**
	 * Returns Pictures/WonderBox on external storage, creating that one folder if it is missing.
	 */
	public static String GetAlbumPath(){
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/WonderBox";
		File file = new File(path);
		if(file.exists() == false){
			file.mkdir();
		}
		return path;
	}
	
	/**
	 * A missing package is turned into an unchecked RuntimeException, so callers get no error
	 * value.
	 */
	public static int GetAppVersionCode(Context context) {
	    try {
	        // Get current version code
	        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	    	throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * Returns the bare file name, not a full path, of the highest-numbered
	 * "main.<n>.<package>.obb" in the obb folder. Example: main.3 and main.12 present gives
	 * main.12. Returns null if storage is not mounted, the folder is missing or nothing matches,
	 * and n must exceed 0 because lastVersion starts at 0.
	 */
	public static String GetLatestApkExpansionPathName(Context context) {
		String fileName = null;
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String packageName = context.getPackageName();
			File root = Environment.getExternalStorageDirectory();
			File expPath = new File(root.toString() + obbFolderPath + packageName);
			if (expPath.exists() && expPath.isDirectory()) {
				String[] list = expPath.list();
				int lastVersion = 0;

				for (String name : list) {
					boolean fileCheck = name.startsWith("main.");
					fileCheck = fileCheck && name.endsWith(packageName + ".obb");

					if (fileCheck) {
						// After splitting on dots, index 1 holds the version. A non-numeric part
						// throws an uncaught NumberFormatException.
						String[] array = name.split("\\.");

						int currVersion = Integer.parseInt(array[1]);
						if (currVersion > lastVersion) {
							fileName = name;
							lastVersion = currVersion;
						}
					}
				}
			}
		}

		return fileName;
	}
	
	/**
	 * Returns the full path for the given version only if it exists as a regular file. A version
	 * of 0 or less, unmounted storage, or a missing folder or file all give null.
	 */
	public static String GetMainApkExpansionPathName(Context context, int version) {
		String fileName = null;
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String packageName = context.getPackageName();
			File root = Environment.getExternalStorageDirectory();
			File expPath = new File(root.toString() + obbFolderPath + packageName);
			if (expPath.exists() && version > 0) {
				fileName = expPath + File.separator + "main." + version + "." + packageName + ".obb";
				if (new File(fileName).isFile() == false) {
					fileName = null;
				}
			}
		}

		return fileName;
	}
	
	/**
	 * A missing key comes back as an empty string, never null.
	 */
	public static String GetPreference(String key) {
	   PreferenceState state = PreferenceState.GetInstance();
	   return state.getString(key, "");
	}

	/**
	 * Flattens a push bundle into JSON. fromId and id come from a JSON string under "data" if
	 * present, else from the flat keys "data_fromId" and "data_id". A malformed "data" string is
	 * printed and the partly filled object is returned; a non-numeric badge throws an uncaught
	 * NumberFormatException.
	 */
	public static JSONObject GetPutnotificationJson(Bundle bundle) {
		JSONObject jsonObject = new JSONObject();
		try{
			if(bundle.containsKey("data")){
				// Reading through get().toString() accepts a value stored as any type, not only a
				// String.
				String data = bundle.get("data").toString();
				JSONObject dataJson = new JSONObject(data);
				
				if (dataJson.has("fromId")) {
					jsonObject.put("fromId", dataJson.getString("fromId"));
				}
				
				if (dataJson.has("id")) {
					jsonObject.put("id", dataJson.getString("id"));
				}
			}else{
				if (bundle.containsKey("data_fromId")) {
					jsonObject.put("fromId", bundle.getString("data_fromId"));
				}
				
				if (bundle.containsKey("data_id")) {
					jsonObject.put("id", bundle.getString("data_id"));
				}
			}
			
			
			if(bundle.containsKey("badge")){
				jsonObject.put("badge", Integer.parseInt(bundle.get("badge").toString()));
			}
			
			// alert falls back to text when absent, while text itself always gets a value, using a
			// fixed placeholder when missing.
			if (bundle.containsKey("alert")) {
				jsonObject.put("alert", bundle.getString("alert"));
			} 
			else if(bundle.containsKey("text")){
				jsonObject.put("alert", bundle.getString("text"));
			}
			
			if (bundle.containsKey("text")) {
				jsonObject.put("text", bundle.getString("text"));
			}
			else{
				jsonObject.put("text", "Unkonw message");
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	public static String GetRegistrationID() {
		String id = PreferenceState.GetInstance().getRegistrationId();
		// Falls back to the fixed "Android_unknown" when nothing is stored.
		if(id == null){
			id = "Android_unknown";
		}
		return id;
	}
	
	public static float GetScreenScale() {
		return DDMActivity.scaleFactor;
	}
	
	public static int GetSystemSDKVersion(){
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * Same as GetAlbumPath but under the Movies folder, and it logs the path.
	 */
	public static String GetVideoAlbumPath(){
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath() + "/WonderBox";
		File file = new File(path);
		if(file.exists() == false){
			file.mkdir();
		}
		Log.w("GetVideoAlbumPath", path);
		return path;
	}
	
	@SuppressLint("InlinedApi")
	public static int GetVideoDegree(String videoPath){
	    MediaMetadataRetriever retr = new MediaMetadataRetriever();
	    
	    String docRoot = DDMActivity.instance.getFilesDir().getAbsolutePath();
	    if(videoPath.startsWith(File.separator) && !videoPath.startsWith(docRoot) && !videoPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())){
	    	videoPath = docRoot + videoPath;
	    }
	    
	    retr.setDataSource(videoPath);
	    
	    String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
	    // Released before parsing, so a NumberFormatException from the metadata cannot skip the
	    // release.
	    releaseRetriever(retr);
	    if(rotation != null){
	    	return Integer.parseInt(rotation);
	    }
	    else{
	    	return 0;
	    }
	}
	
	/**
	 * Duration metadata is in milliseconds, so "2500" gives 2.5 seconds. Missing metadata makes
	 * parseLong throw.
	 */
	public static float GetVideoDuration(String videoPath){
	    MediaMetadataRetriever retr = new MediaMetadataRetriever();
	    
	    String docRoot = DDMActivity.instance.getFilesDir().getAbsolutePath();
	    // As in GetVideoDegree, paths under the files dir or external storage are left alone.
	    if(videoPath.startsWith(File.separator) && !videoPath.startsWith(docRoot) && !videoPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())){
	    	videoPath = docRoot + videoPath;
	    }
	    
	    retr.setDataSource(videoPath);
	    
	    String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	    releaseRetriever(retr);
	    
	    return Long.parseLong(duration) / 1000f;
	}
	
	/**
	 * The catch exists because release is declared to throw the checked IOException; any failure
	 * is only printed.
	 */
	private static void releaseRetriever(MediaMetadataRetriever retr) {
		try {
			retr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Targets the system Settings app by its explicit component. startActivity throws
	 * ActivityNotFoundException if that component is absent.
	 */
	public static void GotoSettings() {
		android.content.Intent intent=new android.content.Intent(); 
        intent.setComponent(new android.content.ComponentName("com.android.settings","com.android.settings.Settings")); 
        intent.setAction(android.content.Intent.ACTION_VIEW); 
        DDMActivity.instance.startActivity(intent);
	}
	
	/**
	 * Reports a hardware back button only when the key map has a back key and no soft navigation
	 * bar is detected.
	 */
	static public boolean HasHardwareBackButton(){
		return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) && !hasSoftNavigationBar(DDMActivity.instance);
	}
	
	/**
	 * Registers an existing file by its path in the DATA column, with a fixed title and name; the
	 * file is not copied. Insert failures are not checked.
	 */
	public static void InsertImageToAlbum(String imagePath) {
		ContentValues values = new ContentValues(5);
		values.put(Images.ImageColumns.TITLE, "WonderBox");
		values.put(Images.ImageColumns.DISPLAY_NAME, "WonderBox");
		values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(Images.ImageColumns.ORIENTATION, 0);
		values.put(Images.ImageColumns.DATA, imagePath);

		ContentResolver contentResolver = DDMActivity.instance.getContentResolver();
		contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	public static void InsertVideoToAlbum(String videoPath) {
		ContentValues values = new ContentValues(5);
		values.put(Video.VideoColumns.TITLE, "WonderBox");
		values.put(Video.VideoColumns.DISPLAY_NAME, "WonderBox");
		values.put(Video.VideoColumns.MIME_TYPE, "video/mp4");
		values.put(Video.VideoColumns.DATA, videoPath);

		ContentResolver contentResolver = DDMActivity.instance.getContentResolver();
		contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	public static boolean IsAmazon(){
		return DDMActivity.instance.isAmazon();
	}
	
	/**
	 * matches succeeds only if the whole input matches. An invalid pattern throws
	 * PatternSyntaxException.
	 */
	public static boolean IsMatchRegex(String input, String pattern) {
		return input.matches(pattern);
	}
	
	/**
	 * Diagnostic only: it logs each directory prefix below the files dir and stops at the first
	 * one that is missing. For "<root>/a/b/c.txt" it checks "<root>/a" then "<root>/a/b"; the
	 * final segment after the last slash is never checked.
	 */
	public static void IsPathExist(String path){
		Log.d("IsPathExist", path);
		String docRoot = DDMActivity.instance.getFilesDir().getAbsolutePath();
		if(path.contains(docRoot)){
			// Searching from one past the root's length skips the separator right after the root,
			// so the first prefix ends at the first component below it.
			int next = path.indexOf('/', docRoot.length() + 1);
			
			while(next > 0){
				File file = new File(path.substring(0, next));
				
				if(!file.exists()){
				    Log.w(path.substring(docRoot.length(), next), "not exist");
					return;
				}
				
				String subPath = file.getAbsolutePath();
				
				Log.i(subPath.substring(docRoot.length()), "exist");
				
				next = path.indexOf('/', next + 1);
			}
		}
	}
	
	/**
	 * readLine drops line breaks, so a multi-line asset comes back as one joined string. Any
	 * failure gives an empty string.
	 */
	public static String LoadAsset(String fileName) {
		String content;
		try {
			InputStream is = DDMActivity.instance.getResources().getAssets().open(fileName);
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String readString;
			StringBuilder sb = new StringBuilder(1024);

			while ((readString = br.readLine()) != null) {
				sb.append(readString);
			}
			br.close();

			content = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			content = "";
		}

		return content;
	}
	
	/**
	 * Copies the file, then deletes the source only after the copy is closed. An exception before
	 * that point leaves the source in place and returns false; the delete result is ignored.
	 */
	public static boolean MoveFile(String oldFile, String newFile){
		boolean result = true;
		
		try{
			FileInputStream inStream = new FileInputStream(oldFile);
			FileOutputStream outStream = new FileOutputStream(newFile);
			
			FileChannel inChannel = inStream.getChannel();
			Log.d("size", " " + inChannel.size());
			inChannel.transferTo(0, inChannel.size(), outStream.getChannel());
			
			inChannel.close();
			inStream.close();
			
			outStream.flush();
			outStream.close();
			
			new File(oldFile).delete();
		}
		catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}
	
	public static void OpenAppInStore() {
		DDMActivity.instance.OpenAppInStore();
	}
	
	public static String RegexReplace(String input, String pattern, String replace) {
		return input.replaceAll(pattern, replace);
	}
	
	public static void RequestExit() {
		DDMActivity.instance.RequestExit();
	}
	
	public static void SavePreference(String key, String value) {
	   PreferenceState state = PreferenceState.GetInstance();
	   state.saveString(key, value);
	}
	
	/**
	 * Passing false for ownerOnly grants read and write to all users, not just the owner. Both
	 * results are ignored.
	 */
	public static void SetFullAccess(String filePath){
		File file = new File(filePath);
		file.setReadable(true, false);
		file.setWritable(true, false);
	}
	
	/**
	 * Starts TrimVideoTask and returns at once, handing over the two callback IDs for it to report
	 * through.
	 */
	public static void TrimVideo(String input, float duration, final int callbackOnOk, final int callbackOnError){
		new TrimVideoTask(input, duration, callbackOnOk, callbackOnError).execute(0);
	}
	
	// A soft navigation bar makes the usable display smaller than the real one
	private static boolean hasSoftNavigationBar(Context context){
	    Point displaySize = getDisplaySize(context);
	    Point realDisplaySize = getRealDisplaySize(context);

	    return displaySize.x < realDisplaySize.x
	       ||  displaySize.y < realDisplaySize.y;
	}
	
	private static Point getDisplaySize(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);

	    return size;
	}
	
	private static Point getRealDisplaySize(Context context){
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    Point size = new Point();

	    // getRealSize needs API 17. APIs 14 to 16 call the getRawWidth and getRawHeight methods by
	    // reflection. Older devices or a failed reflection leave the size at (0,0), so
	    // hasSoftNavigationBar returns false there.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	        display.getRealSize(size);
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        try {
	            size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
	            size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
	        } catch (Exception ignored) {
	        }
	    }

	    return size;
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to nearest for positive values, e.g. 3dp at density
	 * 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	public static int dip2px(Context context, float dpValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Picks the smaller axis ratio so the design fits inside the screen. Example: a 1080x1800
	 * screen and a 720x1280 design give sx 1.5 and sy 1.40625, so 1.40625 is returned.
	 */
	public static float getScaleFactor(DisplayMetrics displaymetrics, Point screenSize, float designWidth, float designHeight){
		float sx = screenSize.x / designWidth;
		float sy = screenSize.y / designHeight;
		return Math.min(sx, sy);
	}
}
