/*
 * Acts as a microphone recorder that actually serves 16-bit mono PCM from a file through the
 * AudioRecord interface. The constructor opens the file, read turns its bytes into shorts, and
 * stop or release closes it. getState reports initialized only while the file is open, and
 * startRecording only sets the clock that read uses for pacing.
 */
package com.baidu.voicerecognition.android;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteOrder;

public class MockPcmRecord extends AudioRecord {
	private FileInputStream mFileInputStream = null;
	private long mLastReadTime = 0;
	private boolean isBlocked = false;
	private int mSampleRate = 0;
	private static final String TAG = "MockPcmRecord";
	private static final boolean DEBUG = false;
	/**
	 * The superclass is still built as a real microphone recorder with these settings, and a
	 * missing file throws FileNotFoundException from here.
	 */
	public MockPcmRecord(String filePath, int sampleRate, int bufferSizeInBytes) throws FileNotFoundException {
			super(android.media.MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
		        AudioFormat.ENCODING_PCM_16BIT,
		                 bufferSizeInBytes);
		    mSampleRate = sampleRate;
			mFileInputStream = new FileInputStream(filePath);
	}

	public int getState() {
		if(mFileInputStream != null) {
			return AudioRecord.STATE_INITIALIZED;
		}
		return AudioRecord.STATE_UNINITIALIZED;

	}
	public int getSampleRate() {
		return this.mSampleRate;
	}
	/**
	 * Only resets the pacing clock; no real capture is started.
	 */
	public void startRecording() throws IllegalStateException {
		mLastReadTime = System.currentTimeMillis();
	}
	public void stop() throws IllegalStateException {
		// Synchronized with the file read in read, so the stream cannot be closed in the middle of
		// a read; once it is null, read returns -1.
		synchronized(this) {
			if(mFileInputStream != null ) {
				try {
					mFileInputStream.close();
				} catch (IOException e) {
				}
			}
			mFileInputStream = null;
		}

	}
	public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
			ByteOrder byteOrder = ByteOrder.nativeOrder();
			byte[] audioByteData = new byte[2*sizeInShorts];
	        int byteCount = -1;
        	if(mFileInputStream != null) {
           		 try {
                 // Milliseconds of audio covered by this request, e.g. 320 shorts at 16000 Hz
                 // gives 320 / (16000 / 1000) = 20 ms.
                 int sleepTime = sizeInShorts / (mSampleRate / 1000);
                 long currentTime = System.currentTimeMillis();
                 // When isBlocked is set, this waits until real time catches up with the audio
                 // already delivered, so reads run at the sample rate.
                 if(isBlocked) {
                     if(currentTime - mLastReadTime < sleepTime) {
                         Thread.sleep(mLastReadTime + sleepTime - currentTime);
                     }
                 }
                 mLastReadTime += sleepTime;
						synchronized(this) {
							if(mFileInputStream != null) {
								byteCount = mFileInputStream.read(audioByteData,0, 2 * sizeInShorts);
							}
						}

           		 } catch (IOException e) {
          	     } catch (InterruptedException e) {
         	     }

		         // An odd byte count drops the trailing byte, and the return value is the number
		         // of shorts filled.
		         if(byteCount > 0) {

			         for(int i = 0 ; i < byteCount /2 ; i++) {
			        	 Short temp = (short)0;
                         if (byteOrder.equals(ByteOrder.BIG_ENDIAN)) {
			        	    temp = (short)((0xFF & audioByteData[2 * i]) << 8 | (0xFF & audioByteData[2 * i + 1]));
					     } else {
                            // Little-endian order: bytes 0x34 then 0x12 give 0x1234.
                            temp = (short) ((0xFF & audioByteData[2 * i + 1]) << 8 | (0xFF & audioByteData[2 * i]));
                         }
                         audioData[offsetInShorts + i] = temp;
		             }
		        	 return byteCount/2;
			     } else {
			    	 // At end of file or after an I/O error, the buffer is filled with silence and
			    	 // the full size is returned, so callers get zeros rather than an end.
			    	 for(int i = 0 ; i < sizeInShorts ; i++) {
			    		 audioData[offsetInShorts + i] = 0;				    	 }
			        	return sizeInShorts;
			     }

		    } else {
		    	return -1;
		     }
	}

	public void release() {
		stop();
		super.release();
	}
}
