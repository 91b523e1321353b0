package com.fennenia.frameworkV3.utils;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TimeToSampleBox;
import com.fennenia.frameworkV3.DDMCommon;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class VideoEditorEx {

	/**
	 * startTime and endTime are in milliseconds. The start is moved back to a sync sample and the
	 * end forward to one, so the cut can be longer than asked.
	 */
	public static boolean Cut(String in, String out, int startTime, int endTime){
		Movie movie;
		try {
			movie = MovieCreator.build(in);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		List<Track> tracks = movie.getTracks();
		// The original tracks are kept in tracks. A cropped copy of each is added back below.
		movie.setTracks(new LinkedList<Track>());
		   
		// remove all tracks we will create new tracks from the old
		    
		double startTimeSec = startTime / 1000.0;
		double endTimeSec = endTime / 1000.0;
		    
		boolean timeCorrected = false;
		    
		// Here we try to find a track that has sync samples. Since we can only start decoding
		// at such a sample we SHOULD make sure that the start of the new fragment is exactly
		// such a frame
		    
		for (Track track : tracks) {
			// Only one track with sync samples is supported. A second such track throws a
			// RuntimeException instead of returning false.
			if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
				if (timeCorrected) {
			    // This exception here could be a false positive in case we have multiple tracks
			    // with sync samples at exactly the same positions. E.g. a single movie containing
			    // multiple qualities of the same video (Microsoft Smooth Streaming file)
					throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
				}
				    
			    startTimeSec = correctTimeToSyncSample(track, startTimeSec, false);
			    endTimeSec = correctTimeToSyncSample(track, endTimeSec, true);
			    timeCorrected = true;
			}
		}
		    
		for (Track track : tracks) {
			long currentSample = 0;
			double currentTime = 0;
			long startSample = -1;
			long endSample = -1;
			    
			// Sample times are summed from the decoding entries. With timescale 1000 and delta 40,
			// each sample covers 0.04 s, so an end of 1.0 s gives endSample 25.
			for (int i=0; i<track.getDecodingTimeEntries().size(); i++) {
				TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
				for (int j = 0; j< entry.getCount(); j++) {
				    // entry.getDelta() is the amount of time the current sample covers.
				    
				    if (currentTime <= startTimeSec) {
				    	// current sample is still before the new starttime
				    	startSample = currentSample;
				    }
				    // break leaves only the current entry. Each later entry breaks on its first
				    // sample, so endSample stays fixed.
				    if (currentTime <= endTimeSec) {
				    	// current sample is after the new start time and still before the new endtime
				    	endSample = currentSample;
				    } else {
				    	// current sample is after the end of the cropped video
				        break;
				    }
				    
				    currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
				    currentSample++;
				}
			}
			
			movie.addTrack(new CroppedTrack(track, startSample, endSample));
		}

		Container container = new DefaultMp4Builder().build(movie);

		boolean done;

		try {
			FileOutputStream fos = new FileOutputStream(new File(out));
			FileChannel fc = fos.getChannel();
			container.writeContainer(fc);

			fc.close();
			fos.close();

			DDMCommon.SetFullAccess(out);
			done = true;
		} catch (Exception e) {
			e.printStackTrace();
			done = false;
		}

		return done;
	}

	/**
	 * Sync sample numbers are 1-based and found by binary search, so getSyncSamples must be sorted
	 * ascending.
	 */
	private static double correctTimeToSyncSample(Track track, double cutHere, boolean next) {
		double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
			
		for (int i=0; i<track.getDecodingTimeEntries().size(); i++) {
			TimeToSampleBox.Entry entry = track.getDecodingTimeEntries().get(i);
			
			for (int j = 0; j< entry.getCount(); j++) {
				if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
					// samples always start with 1 but we start with zero therefore +1
					timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(), currentSample +1)] = currentTime;
				}
				
				currentTime += (double) entry.getDelta() / (double) track.getTrackMetaData().getTimescale();
				currentSample++;
			}
		}
		
	    double previous = 0;
	    // Returns the first sync time after cutHere when next is true, or the sync time before it
	    // otherwise. That is 0 if even the first sync sample is after cutHere.
	    for (double timeOfSyncSample : timeOfSyncSamples) {
	        if (timeOfSyncSample > cutHere) {
	        	if (next) {
	                return timeOfSyncSample;
	            } else {
	                return previous;
	            }
	        }
	        
	        previous = timeOfSyncSample;
        }
	    
        // Reached when no sync sample lies after cutHere. The last sync time is then returned for
        // both directions.
        return timeOfSyncSamples[timeOfSyncSamples.length -1];
	}
	
	/**
	 * The result is in track timescale units. Divide by getTimescale() for seconds.
	 */
	protected static long totalDuration(Track track) {
        long duration = 0;
        for (TimeToSampleBox.Entry entry : track.getDecodingTimeEntries()) {
            duration += entry.getCount() * entry.getDelta();
        }
        return duration;
    }

}
