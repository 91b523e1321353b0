package com.fennenia.frameworkV3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.fennenia.frameworkV3.AppTestBase;
import com.fennenia.frameworkV3.DDMCommon;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

public class SensorsAndVideoTest extends AppTestBase {

	static Location at(String provider, double latitude, double longitude, float accuracy, long time) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(time);
		location.setElapsedRealtimeNanos(time * 1000000L);
		return location;
	}

	@Test
	public void locationChangesReachEngineOnlyWhenMoved() {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertTrue(LocationHelper.Available());
		LocationHelper.sInstance = null;
		LocationHelper helper = LocationHelper.GetInstance();
		helper.StartDetect(33);

		long now = System.currentTimeMillis();
		shadowOf(manager).simulateLocation(at(LocationManager.GPS_PROVIDER, 48.5, 11.0, 10, now));
		// Half a metre further is no move
		shadowOf(manager).simulateLocation(at(LocationManager.GPS_PROVIDER, 48.5000045, 11.0, 10, now + 2500));
		// A far less accurate fix from another provider is not better
		shadowOf(manager).simulateLocation(at(LocationManager.NETWORK_PROVIDER, 48.1, 11.0, 500, now + 5000));
		shadowOf(manager).simulateLocation(at(LocationManager.GPS_PROVIDER, 48.75, 11.0, 10, now + 7500));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("33 48.500000 11.000000", "33 48.750000 11.000000"), engineCalls("nativeOnLocationChanged"));
		assertEquals(48.75, helper.LastLocation().getLatitude(), 1e-9);

		helper.StopDetect();
		shadowOf(manager).simulateLocation(at(LocationManager.GPS_PROVIDER, 49.0, 11.0, 5, now + 60000));
		ShadowLooper.idleMainLooper();
		assertEquals(2, engineCalls("nativeOnLocationChanged").size());
	}

	@Test
	public void shakeBeginsAndEndsTwoSecondsAfterTheLastJolt() throws Exception {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ShakeManager.sInstance = null;
		ShakeManager shake = ShakeManager.GetInstance();
		shake.StartDetect(44);
		// Small changes are no shake; two axes moving by more than 1.5 are
		float[][] samples = { { 0, 0, 9.8f }, { 0.5f, 0.5f, 9.8f }, { 3, 3, 9.8f }, { 0, 0, 9.8f }, { 3, 0, 6 } };
		for (float[] values : samples) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
		}
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("44"), engineCalls("nativeOnShakeBegin"));
		assertTrue(engineCalls("nativeOnShakeEnd").isEmpty());
		await(() -> engineCalls("nativeOnShakeEnd").size() == 1);
		ShakeManager.EndDetectShake();
		assertFalse(shadowOf(sensors).hasListener(shake));
	}

	static File file(File folder, String name, int bytes) throws Exception {
		File file = new File(folder, name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
		return file;
	}

	@Test
	public void videoDegreeAndDurationOnFilesAndExternalStorage() throws Exception {
		File clip = file(activity.getFilesDir(), "clips/a.mp4", 10);
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
		assertEquals(90, DDMCommon.GetVideoDegree("/clips/a.mp4"));
		File movie = file(new File(Environment.getExternalStorageDirectory(), "Movies/WonderBox"), "b.mp4", 10);
		ShadowMediaMetadataRetriever.addMetadata(movie.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
		assertEquals(2.5f, DDMCommon.GetVideoDuration(movie.getPath()), 0);
		assertEquals(0, DDMCommon.GetVideoDegree(movie.getPath()));
	}

	static void addTracks(File file, String... mimes) {
		for (String mime : mimes) {
			MediaFormat format = mime.startsWith("video") ? MediaFormat.createVideoFormat(mime, 64, 48) : MediaFormat.createAudioFormat(mime, 44100, 1);
			format.setLong(MediaFormat.KEY_DURATION, 4000000);
			ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[40000]);
		}
	}

	@Test
	public void trimKeepsTheStartInPlaceAndMergeJoinsTracks() throws Exception {
		File video = file(activity.getFilesDir(), "v.mp4", 100);
		File audio = file(activity.getFilesDir(), "a.m4a", 100);
		addTracks(video, "video/avc");
		addTracks(audio, "audio/mp4a-latm");

		assertTrue(VideoEditor.Merge("/a.m4a", "/v.mp4", "/merged.mp4"));
		long merged = new File(activity.getFilesDir(), "merged.mp4").length();
		assertTrue(merged > 0);
		// A source without an audio track cannot be merged
		assertFalse(VideoEditor.Merge("/v.mp4", "/v.mp4", "/none.mp4"));

		// Robolectric's extractor gives every sample the time 0, so all of it is kept
		assertTrue(VideoEditor.Trim("/v.mp4", "/full.mp4", 1));
		long full = new File(activity.getFilesDir(), "full.mp4").length();
		assertTrue(full > 0);

		DDMCommon.TrimVideo("/v.mp4", 1, 11, 12);
		await(() -> !engineCalls("nativeDoCallback").isEmpty());
		assertEquals(Arrays.asList("11"), engineCalls("nativeDoCallback"));
		assertEquals(full, video.length());

		// No folder to write the trimmed copy into
		DDMCommon.TrimVideo("/missing/clip.mp4", 1, 11, 12);
		await(() -> engineCalls("nativeDoCallback").size() == 2);
		assertEquals(Arrays.asList("11", "12"), engineCalls("nativeDoCallback"));
	}
}
