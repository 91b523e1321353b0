/*
 * Reads an audio asset or a file under the app's files directory and turns it into one small peak
 * level per 50 ms window. The PCM bytes come either straight from an "audio/raw" track or from
 * decoding the track through MediaCodec in InitializeWithAAC. That method fills the shared fields
 * channelCount, sampleRate, pcmByteCount and bytesPerFrame, which the window loop then reads. The
 * constructor does all of this work and releases the extractor at the end. After that,
 * markStartTime must be called before GetVolumeAtPosition, which maps elapsed wall-clock time to a
 * window index.
 */
package com.fennenia.frameworkV3;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class AudioVolumeHelper
{
	public AudioVolumeHelper(String path)
	{
		extractor = new MediaExtractor();

		long length = 0;
		try
		{
			// Paths starting with "audio" are opened from the APK assets; the length is read
			// before the descriptor is closed.
			if(path.startsWith("audio"))//an asset path
			{
				AssetFileDescriptor asset = DDMActivity.instance.getAssets().openFd(path);
				extractor.setDataSource(
					asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				length = asset.getLength();
				asset.close();		
				loaded = true;

			}
			else if(path.startsWith(DDMActivity.instance.getFilesDir().getAbsolutePath() + File.separator))
			{
				extractor.setDataSource(path);
				loaded = true;
				
				File file = new File(path);
				
				length = file.length();
			}
			else
			{
				
			}
		}
		catch (Exception e)
		{}

		if(!loaded)
		{
			Log.e("AudioVolumeHelper", "failed to create MediaExtractor for " + path);
		}
		else
		{
			int trackCount = extractor.getTrackCount();
			ByteBuffer chosenBytes = null;
			
			for(int i = 0; i < trackCount; i ++)
			{
				MediaFormat format = extractor.getTrackFormat(i);
			    String mime = format.getString(MediaFormat.KEY_MIME);
			    
			    if(mime.equalsIgnoreCase("audio/raw"))
			    {
			    	extractor.selectTrack(i);
			    	channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
			    	sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			    	long duration = format.getLong(MediaFormat.KEY_DURATION);
			    	// Estimates bytes per frame from the file size over the frame count, rounded
			    	// with +0.2 and truncated. For example, a 1 s, 44100 Hz file of 176444 bytes
			    	// gives 176400 / 44100 = 4.0, plus 0.2, truncated to 4.
			    	bytesPerFrame = (int)(((length - 44) / ((duration * sampleRate) / 1000000.0f)) +0.2f);
			    	
			    	int numBytes = 0;
			    	
			        // Sized to the whole file plus 1024 bytes. Each readSampleData call writes at
			        // offset readBytes, so the samples are packed one after another.
			        ByteBuffer buffer = ByteBuffer.allocate((int)(length + 1024));
			        int readBytes = 0;
			        do 
			        {
			        	numBytes = extractor.readSampleData(buffer, readBytes);
			        	if(numBytes < 0)
			        	{	
			        		break;
			            }
			        	readBytes += numBytes;
			        	
			        } while(extractor.advance());
			        
			        pcmByteCount = readBytes;
			        chosenBytes = buffer;
			    }
			    else
			    {
			    	// Non-raw tracks are decoded. A null result aborts the constructor with loaded
			    	// false.
			    	chosenBytes = InitializeWithAAC(format, mime);
			    	
			    	if(chosenBytes == null)
			    	{
			    	   loaded = false;
			    	   extractor.release();
			    		return;
			    	}
			    }
		    }	
			   
			byte[] arr = chosenBytes.array();

			// From here on, pcmByteCount holds a frame count rather than a byte count.
			pcmByteCount = pcmByteCount / bytesPerFrame;

			
			// At 44100 Hz this is 2205 frames, or 50 ms per level.
			windowSize = sampleRate / 20;
			
			// Trailing frames that don't fill a whole window are dropped. For example, 88200
			// frames / 2205 gives 40 levels.
			levelCount = pcmByteCount / windowSize;
			volumeLevels = new short[levelCount];
			for(int i = 0; i < levelCount; i++)
			{
				int startByte = (i * windowSize * bytesPerFrame);
				int endByte = ((i + 1) * windowSize * bytesPerFrame);
				
				// Samples only the last byte of each frame. For 16-bit little-endian PCM, that is
				// the high byte of the last channel's sample.
				startByte += (bytesPerFrame - 1);
				int frameStep = bytesPerFrame;
				int maxVolume = 0;
				
				for(int j = startByte; j < endByte; j += frameStep)
				{
					int thisByte = Math.abs(arr[j]);				
					if(thisByte > maxVolume)
					{
						maxVolume = thisByte;
					}
				}
				
				// The largest absolute byte value is 128, so each level falls between 0 and 10.
				volumeLevels[i] = (short)(maxVolume / 12);
			}
			
			// Loaded only when at least one whole window was read, so that a level exists.
			loaded = levelCount > 0;
			if(!loaded)
			{
				Log.e("AudioVolumeHelper", "failed to read sample data for " + path);
			}
		}
		// The levels are built, so the extractor's file and memory are let go.
		extractor.release();
	}
	
	public int GetVolumeAtPosition()
	{
		// Converts elapsed milliseconds to frames, then to windows. For example, 1000 ms at 44100
		// Hz gives 44100 / 2205 = window 20. Past the end, the index is held at the last level.
		// This needs levelCount > 0 and markStartTime to have been called.
		int index = (int)((System.currentTimeMillis() - startTimeMillis) * sampleRate / 1000 / windowSize);
		if(levelCount <= index)
		{
			index = levelCount - 1;
		}
		
		return volumeLevels[index];		
	}
	
	MediaExtractor extractor;
	/**
	 * True only after at least one level was built; a failure sets it false.
	 */
	boolean loaded;
	
	int levelCount;
	short[] volumeLevels;
	
	/**
	 * Placeholder; the constructor replaces it with sampleRate / 20.
	 */
	int windowSize = 100;

	int channelCount = 1;
	int sampleRate = 44100;//default
	int pcmByteCount = 0;
    int bytesPerFrame = 2;
    /**
     * Set by markStartTime; it is the zero point for GetVolumeAtPosition.
     */
    long startTimeMillis;
    
    void markStartTime()
    {
    	startTimeMillis = System.currentTimeMillis();
    }
    
    /**
     * Decodes the selected track into one heap buffer. It also sets channelCount, sampleRate,
     * pcmByteCount and bytesPerFrame, and returns null when decoding fails.
     */
    public ByteBuffer InitializeWithAAC(MediaFormat format, String mime)
    {
		ByteBuffer chosenBytes;
		MediaCodec codec = null;
		try
		{
			codec = MediaCodec.createDecoderByType(mime);
			codec.configure(format, null /* surface */, null /* crypto */, 0 /* flags */);
		    codec.start();
		    ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
		    ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
		    
		    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		    sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		    
		    	extractor.selectTrack(0);
			    	
			    long duration = format.getLong(MediaFormat.KEY_DURATION);
		        // Room for 16-bit samples for the whole duration plus 1024 bytes. For example, 2
		        // channels × 44100 × 1 s × 2 = 176400 bytes, plus 1024.
		        ByteBuffer buffer = ByteBuffer.allocate((int) (channelCount * sampleRate * duration / 1000000 * 2 + 1024));

		        // start decoding
		        final long kTimeOutUs = 10000;
		        boolean sawInputEOS = false;
		        boolean sawOutputEOS = false;
		        int noOutputCounter = 0;

		        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		        while (!sawOutputEOS ) {
		            noOutputCounter++;
		            // read a buffer before feeding it to the decoder
		            if (!sawInputEOS) {
		                // Waits up to 10 ms for a free input buffer; on timeout it only logs and
		                // moves on to draining output.
		                int inputBufIndex = codec.dequeueInputBuffer(kTimeOutUs);
		                if (inputBufIndex >= 0) {
		                    ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
		                    int sampleSize =
		                        extractor.readSampleData(dstBuf, 0 /* offset */);
		                    long presentationTimeUs = 0;
		                    // A negative size means the extractor has run out. An empty buffer
		                    // flagged end-of-stream is queued so the decoder flushes its remaining
		                    // output.
		                    if (sampleSize < 0) {
		                        sawInputEOS = true;
		                        sampleSize = 0;
		                    } else {
		                        presentationTimeUs
		                            = extractor.getSampleTime();
		                    }
		                    codec.queueInputBuffer(
		                            inputBufIndex,
		                            0 /* offset */,
		                            sampleSize,
		                            presentationTimeUs,
		                            sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
		                    if (!sawInputEOS) {
		                        extractor.advance();
		                    }
		                } else {
		                    Log.e("AudioDecoder","inputBufIndex " +inputBufIndex);
		                }
		            } // !sawInputEOS

		            // copy decoded PCM into the buffer
		            int res = codec.dequeueOutputBuffer(info, kTimeOutUs);

		            if (res >= 0) {
		                if (info.size > 0)  {
		                    noOutputCounter = 0;
		                }

		                ByteBuffer buf = codecOutputBuffers[res];

		                // Copies exactly info.size bytes from the codec's buffer, then hands the
		                // buffer back with releaseOutputBuffer.
		                final byte[] chunk = new byte[info.size];
		                buf.get(chunk);
		                buf.clear();
		                if(chunk.length > 0){
		                    buffer.put(chunk,0,chunk.length);
		                }
		                codec.releaseOutputBuffer(res, false /* render */);
		                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
		                    Log.i("AudioVolumeHelper", "saw output EOS.");
		                    sawOutputEOS = true;
		                }
		            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
		                codecOutputBuffers = codec.getOutputBuffers();

		                Log.i("AudioVolumeHelper", "output buffers have changed.");
		            } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
		                MediaFormat o = codec.getOutputFormat();

		                Log.i("AudioVolumeHelper", "output format has changed to " +o);
		            } else {
		                Log.i("AudioVolumeHelper", "dequeueOutputBuffer returned " +res);
		            }
		        }
		        //decode loop
		        Log.d("AudioVolumeHelper", "stopping..." + buffer.position());
		        codec.stop();
		      
		        pcmByteCount = buffer.position();
		        chosenBytes = buffer;
		        
		        bytesPerFrame = 2;
		        // Guesses the sample width. For 1 channel at 44100 Hz for 1 s, the threshold is
		        // 52920 bytes: 16-bit output (88200 bytes) keeps 2 bytes per sample, while 8-bit
		        // output (44100 bytes) falls to 1.
		        int predictedLengthByte = (int) (channelCount * sampleRate * duration / 1000000 * 1.2);
		        if(predictedLengthByte > pcmByteCount)
		        {
		        	bytesPerFrame = 1;
		        }
		        
		        bytesPerFrame *= channelCount;
		} 
		
		// A decoder that puts out more than the format announced overflows the buffer.
		catch (IOException | BufferOverflowException e)
		{
			e.printStackTrace();
			chosenBytes = null;
		}
		finally
		{
			// Runs on both success and failure, so the codec is always released.
			if(codec != null)
			{
				codec.release();
			}
		}
		
		return chosenBytes;
   }
}
