/*
 * Builds MP4 files by copying encoded samples, without re-encoding, through MediaExtractor and
 * MediaMuxer. Merge joins the video track of one file with the audio track of another, and Trim
 * keeps each track up to a length in seconds. The entry points without Absolute in their names
 * first resolve paths with GetAbsolutePath. Below API level 18, Merge returns false and Trim hands
 * off to VideoEditorEx.Cut. A finished output is passed to DDMCommon.SetFullAccess, while setup
 * failures return false.
 */
package com.fennenia.frameworkV3.utils;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.DDMCommon;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;

@TargetApi(18)
public class VideoEditor {
	/**
	 * Both roots are read when the class loads, so DDMActivity.instance must exist by the first
	 * use of this class.
	 */
	static String filesDir = DDMActivity.instance.getFilesDir().getAbsolutePath();
	static String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Only a path that starts with the separator and lies under neither root is prefixed with
	 * filesDir. With filesDir F, "/clips/a.mp4" becomes F + "/clips/a.mp4", while "clips/a.mp4"
	 * and paths already under a root come back unchanged.
	 */
	public static String GetAbsolutePath(String path) {
		if (path.startsWith(File.separator) && 
				(!path.startsWith(filesDir) && !path.startsWith(externalDir))) {
			path = filesDir + path;
		}

		return path;
	}

    private static final String TAG = "VideoEditor";
	private static final boolean VERBOSE = true;
	
	/**
	 * 262 144 bytes; each sample is read whole into one buffer of this size.
	 */
	private static final int BUFFER_SIZE = 256 * 1024;  

	public static boolean Merge(String audioFile, String videoFile, String outputFile) {
		audioFile = GetAbsolutePath(audioFile);
		videoFile = GetAbsolutePath(videoFile);
		outputFile = GetAbsolutePath(outputFile);

		return MergeAbsolute(audioFile, videoFile, outputFile);
	}

	public static boolean MergeAbsolute(String audioFile, String videoFile, String outputFile) {
		boolean success = false;

		if (Build.VERSION.SDK_INT < 18) {
			// MediaMuxer is only available from API level 18
		} else {
			MediaExtractor videoExtractor = new MediaExtractor();
			MediaExtractor audioExtractor = new MediaExtractor();

			MediaMuxer muxer;
			// If a source cannot be opened or the muxer cannot be created, both extractors are
			// released and the merge fails.
			try {
				audioExtractor.setDataSource(audioFile);
				videoExtractor.setDataSource(videoFile);
				muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			} catch (Exception e) {
				e.printStackTrace();
				audioExtractor.release();
				videoExtractor.release();
				return false;
			}

			int outputTrackV = -1;
			int outputTrackA = -1;

			int trackCount = videoExtractor.getTrackCount();
			for (int i=0; i<trackCount; i++) {
				
                MediaFormat format = videoExtractor.getTrackFormat(i);
                Log.d(TAG, format.toString());
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null) {
    					
                	// A track is matched when its MIME type contains "video" in any letter case;
                	// it is then added to the muxer and selected for reading.
                	if (mime.toLowerCase().contains("video")) {
						outputTrackV = muxer.addTrack(format);
						videoExtractor.selectTrack(i);
					}

                }
			}

			trackCount = audioExtractor.getTrackCount();
			for (int i=0; i<trackCount; i++) {
               
				MediaFormat format = audioExtractor.getTrackFormat(i);
                Log.d(TAG, format.toString());
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null) {

                	if (mime.toLowerCase().contains("audio")) {
						outputTrackA = muxer.addTrack(format);
						audioExtractor.selectTrack(i);
					}
                }
			}

			// Both a video and an audio track are needed; otherwise everything opened is released
			// and false is returned before the muxer starts.
			if (outputTrackV == -1 || outputTrackA == -1) {
				muxer.release();
				videoExtractor.release();
				audioExtractor.release();
				return false;
			}

            boolean sawVideoEOS = false;
            boolean sawAudioEOS = false;
			{
				ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				
				// The rotation of the source video is carried over; MediaMuxer accepts this hint
				// only before start.
				muxer.setOrientationHint(DDMCommon.GetVideoDegree(videoFile));

				muxer.start();
				
			    // Copies all video samples first, then all audio samples, each with its own time
			    // and sync flags. readSampleData returns a negative size at the end of the
			    // selected track, which ends the loop without writing or advancing.
			    while (!sawVideoEOS)
		        {
		            info.offset = 0;
		            info.size = videoExtractor.readSampleData(buffer, 0);
                	
                	if (info.size < 0) {
                		if (VERBOSE) Log.d(TAG, "saw input EOS."); 
	                    sawVideoEOS = true;
	                    info.size = 0;
	                    
	                }
	                else {
	                	info.presentationTimeUs = videoExtractor.getSampleTime();
	                	info.flags = videoExtractor.getSampleFlags();

                        if (!sawVideoEOS) {
                    		muxer.writeSampleData(outputTrackV, buffer, info); 
                    	}
                    }
                    
                    if (!sawVideoEOS) {
                    	videoExtractor.advance();
                    }
                }

 			    while (!sawAudioEOS)
			    {
			        info.offset = 0;
			        info.size = audioExtractor.readSampleData(buffer, 0);
	            	
	            	if (info.size < 0) {
	                	if (VERBOSE) Log.d(TAG, "saw input EOS."); 
		                sawAudioEOS = true;
		                info.size = 0;
		                
		            }
		            else {
		            	info.presentationTimeUs = audioExtractor.getSampleTime();
		            	info.flags = audioExtractor.getSampleFlags();
	
	                    if (!sawAudioEOS) {
	                		muxer.writeSampleData(outputTrackA, buffer, info); 
	                	}
	                }
			            
		            if (!sawAudioEOS) {
		            	audioExtractor.advance();
		            }
		        }
				   
                // The muxer is stopped to finish the file before it is released, and only then is
                // access to the output widened.
                muxer.stop();
                muxer.release();
                videoExtractor.release();
                audioExtractor.release();

                DDMCommon.SetFullAccess(outputFile);

                success = true;
				return success;
			}
		}

		return success;
	}
	
	public static boolean Trim(String inputFile, String outputFile, float length) {
		inputFile = GetAbsolutePath(inputFile);
		outputFile = GetAbsolutePath(outputFile);

		return TrimAbsolute(inputFile, outputFile, length);
	}

	/**
	 * length is in seconds: 2.5 becomes 2500 ms for VideoEditorEx.Cut below API 18, or a cut point
	 * of 2 500 000 us here.
	 */
	public static boolean TrimAbsolute(String inputFile, String outputFile, float length) {
		boolean success = false;

		if (Build.VERSION.SDK_INT < 18) {
			success = VideoEditorEx.Cut(inputFile, outputFile, 0, (int) (length * 1000));
		} else {
			long cutPointUs = (long) (length * 1000 * 1000);

			MediaExtractor extractor = new MediaExtractor();

			MediaMuxer muxer;
			try {
				extractor.setDataSource(inputFile);
				muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			} catch (Exception e) {
				e.printStackTrace();
				extractor.release();
				return false;
			}

			int trackCount = extractor.getTrackCount();
	        HashMap<Integer, Integer> selected = new HashMap<Integer, Integer>(trackCount);
	
			// Every track is copied. selected maps each extractor track index to its muxer track,
			// and its size counts the tracks not yet past the cut point.
			for (int i=0; i<trackCount; i++) {
				int muxerTrack = muxer.addTrack(extractor.getTrackFormat(i));
				extractor.selectTrack(i);
	            selected.put(i, muxerTrack);
			}
	        
	        boolean sawEOS = false;
	        {
				ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
				
				muxer.setOrientationHint(DDMCommon.GetVideoDegree(inputFile));

				muxer.start();
				
				int sampleCount = 0;
			    while (!sawEOS)
		        {
		            info.offset = 0;
		            info.size = extractor.readSampleData(buffer, 0);
	            	
	            	// Reaching the end of the file also stops copying, which covers tracks shorter
	            	// than the cut point.
	            	if (info.size < 0) {
                		if (VERBOSE) Log.d(TAG, "saw input EOS."); 
	                    sawEOS = true;
	                    info.size = 0;
	                    
	                }
	                else {
	                	info.presentationTimeUs = extractor.getSampleTime();
	                	info.flags = extractor.getSampleFlags();
	                	
		            	// Samples from all tracks arrive interleaved, so the track index picks the
		            	// muxer track for this sample and is the key removed once that track
		            	// passes the cut.
		            	int trackIndex = extractor.getSampleTrackIndex(); 
	                	// A sample at exactly the cut point is still written, since only times
	                	// strictly greater than cutPointUs drop the track.
	                	if (info.presentationTimeUs > cutPointUs) {
	                		// past the cut point: drop this track, stop once every track is dropped
	                		extractor.unselectTrack(trackIndex);
	                		selected.remove(trackIndex);
	                		
		                	if (selected.size() == 0) {
		                		sawEOS = true;
		                	}
	                	}
	                	else {
	                    	if (!sawEOS) {
	                    		muxer.writeSampleData(selected.get(trackIndex), buffer, info); 
	                    	}
		                }	                    
	                }
	                
                    if (!sawEOS) {
                    	extractor.advance();
                    }
                    
                	sampleCount++;
	            }

	            // Reached whether copying ended at the end of the file or after every track passed
	            // the cut; both count as success.
	            muxer.stop();
	            muxer.release();
	            extractor.release();
	            
	            DDMCommon.SetFullAccess(outputFile);

	            success = true;
	        }
			
		}

		return success;
	}
}
