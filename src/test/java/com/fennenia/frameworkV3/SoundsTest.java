/*
 * Exercises MediaplayerManager on a one-second raw sound file that is registered with
 * Robolectric's media player and extractor shadows. The tests cover creation with a fallback file,
 * play, pause, delayed starts driven by Update and completion callbacks. They also cover activity
 * pause and resume, missing files and volume levels read from the samples.
 */
package com.fennenia.frameworkV3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

public class SoundsTest extends AppTestBase {
	MediaplayerManager sounds;
	String beep;

	@Before
	public void addSoundFile() throws Exception {
		sounds = MediaplayerManager.instance;
		beep = new File(activity.getFilesDir(), "beep.ogg").getPath();
		// One second of 16-bit mono samples, each frame's high byte 60, behind a 44-byte header
		byte[] samples = new byte[88200];
		// Starting at 1 and stepping by 2 writes only the odd bytes, the high byte of each
		// little-endian sample.
		for (int i = 1; i < samples.length; i += 2) {
			samples[i] = 60;
		}
		try (FileOutputStream out = new FileOutputStream(beep)) {
			out.write(new byte[44]);
			out.write(samples);
		}
		// The player shadow reports a 1500 ms duration with no preparation delay; that is the
		// value GetSoundDuration returns.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beep), new ShadowMediaPlayer.MediaInfo(1500, 0));
		MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
		// KEY_DURATION is in microseconds: 1000000 is one second, matching 44100 frames at 44100
		// Hz.
		format.setLong(MediaFormat.KEY_DURATION, 1000000);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(beep), format, samples);
	}

	@Test
	public void soundPlaysPausesAndReportsCompletion() {
		// An .mp3 that is not there falls back to the .ogg beside it
		int id = sounds.CreateSound(activity.getFilesDir() + "/beep.mp3");
		assertEquals(1500, sounds.GetSoundDuration(id));
		sounds.SetCompletedCallback(id, 21);
		sounds.SetVolume(id, 0.5f);
		sounds.PlaySound(id, 0, false);
		assertTrue(sounds.IsSoundPlaying(id));

		sounds.PauseSound(id);
		assertFalse(sounds.IsSoundPlaying(id));
		sounds.PlaySound(id, 0, false);
		// 1600 ms passes the 1500 ms duration, so playback completes and callback 21 is logged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertFalse(sounds.IsSoundPlaying(id));
		assertEquals(Arrays.asList("21"), engineCalls("nativeDoCallback"));
		// Paused by the engine, then played to its end: it stays silent when the activity resumes
		controller.pause();
		controller.resume();
		assertFalse(sounds.IsSoundPlaying(id));
		sounds.ReleaseSound(id);
		// A released id reports a duration of 0.
		assertEquals(0, sounds.GetSoundDuration(id));
	}

	@Test
	public void delayedSoundWaitsForUpdateAndCanBeStopped() throws Exception {
		int id = sounds.CreateSound(beep);
		sounds.PlaySound(id, 60000, true);
		// A sound waiting out its delay already counts as playing; DoIsSoundPlaying, used below,
		// is false until Update starts the player.
		assertTrue(sounds.IsSoundPlaying(id));
		sounds.Update();
		// Nothing has played yet, so the position is 0.
		assertEquals(0, sounds.GetCurrentTime(id));
		sounds.StopSound(id);
		assertFalse(sounds.IsSoundPlaying(id));

		sounds.PlaySound(id, 500, true);
		sounds.Update();
		assertFalse(sounds.DoIsSoundPlaying(id));
		// Due times are wall-clock times
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// More than 500 ms have now passed, so this Update starts the player.
		sounds.Update();
		assertTrue(sounds.DoIsSoundPlaying(id));
		sounds.StopSound(id);
		assertFalse(sounds.IsSoundPlaying(id));
	}

	@Test
	public void activityPauseResumesOnlyPlayingSounds() {
		int id = sounds.CreateSound(beep);
		sounds.PlaySound(id, 0, true);
		controller.pause();
		assertFalse(sounds.IsSoundPlaying(id));
		controller.resume();
		assertTrue(sounds.IsSoundPlaying(id));
	}

	@Test
	public void missingSoundIsNeverPlayed() {
		int id = sounds.CreateSound("nothing.mp3");
		// A missing file logs one warning under that tag.
		assertEquals(1, ShadowLog.getLogsForTag("soundItem failed to find sound at last").size());
		assertFalse(sounds.IsSoundPlaying(id));
		// An unknown id is neither playing nor loud: it reads false and level 0.
		assertFalse(sounds.IsSoundPlaying(9999));
		assertEquals(0, sounds.GetCurrentVolumeLevel(9999));
	}

	@Test
	public void volumeDetectReadsLevelOfSamples() throws Exception {
		int id = sounds.CreateSound(beep);
		sounds.PlaySound(id, 0, false);
		sounds.StartVolumeDetect(id);
		// The expected level is 5, written as the high byte 60 over 12.
		assertEquals(60 / 12, sounds.GetCurrentVolumeLevel(id));

		// A clip shorter than one 50 ms level has no level to look up
		String click = new File(activity.getFilesDir(), "click.ogg").getPath();
		MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
		// 500 frames at 44100 Hz last 500000000 / 44100 = 11337 µs, about 11 ms; the 1000 bytes
		// are those 500 16-bit frames.
		format.setLong(MediaFormat.KEY_DURATION, 500 * 1000000L / 44100);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(click), format, new byte[1000]);
		try (FileOutputStream out = new FileOutputStream(click)) {
			// The file on disk is the 44-byte header followed by 1000 bytes of samples.
			out.write(new byte[1044]);
		}
		assertFalse(new AudioVolumeHelper(click).loaded);
	}
}
