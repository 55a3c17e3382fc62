/*
 * Wraps an AudioRecord so a background thread reads fixed-size microphone chunks into a circular
 * sample buffer and reports each chunk's average amplitude to the listener, while callers pull
 * samples with read(). The thread and readers share readPos and writePos, guarded by readLock;
 * equal positions mean the buffer is empty. stop() ends the thread's loop, after which the thread
 * stops the recorder and wakes release() and any blocked readers.
 */
package com.baidu.voicerecognition.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.baidu.android.common.log.Log2;
import com.baidu.android.common.audio.AudioUtils;

public final class AudioRecorder extends AudioRecord
{
	private short[] buffer;
	private VoiceRecorder.VoiceRecorderListener listener;

	private boolean recording;
	private boolean released;
	private boolean started;
	private Object releaseLock;
	private int readPos;
	private int writePos;
	private int bufferSize;
	private Object readLock;
	private VoiceRecorder voiceRecorder;
	private short[] chunk;
	private int chunkSize;
	private boolean eof;
	private AudioRecorder self;
	private static final boolean DEBUG = false;

	/**
	 * Averages the absolute value of every second sample in the first half of the chunk, using at
	 * most 512 samples. For example, size 640 gives count 320 over indices 0, 2, ..., 638. A null
	 * chunk or a size below 2 gives 0.
	 */
	private static long averageAmplitude(short[] chunk, int size)
	{
		if (chunk == null)
			return 0L;
		System.currentTimeMillis();
		int count = Math.min(size / 2, 512);
		if (count <= 0)
			return 0L;
		long sum = 0L;
		for (int i = 0; i < count; i += 1)
			sum += Math.abs(chunk[2 * i]);
		long average = sum / count;

		return average;
	}

	@Override
	public final void release()
	{
		// Waits until the recording thread stops the recorder, which happens only after stop() or
		// a failed read; without startRecording() there is no thread to wait for.
		synchronized (releaseLock)
		{
			if (released || !started)
			{
				super.release();
			}
			else
			{
				try
				{
					releaseLock.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				super.release();
			}
		}
	}

	@Override
	public final void startRecording()
	{
		super.startRecording();
		started = true;

		Runnable runnable = new Runnable()
		{

			public final void run()
			{
				do
				{
					if (recording == false)
					{
						break;
					}
					int count = AudioRecorder.super.read(chunk, 0, chunkSize);
					if (count > 0)
					{
						long amplitude = AudioRecorder.averageAmplitude(chunk,
								chunkSize);
						listener.onRecordTime(voiceRecorder, amplitude);
						synchronized (readLock)
						{
							// No-wrap case. Filling exactly to the end needs readPos > 0, because
							// writePos would wrap to 0 and equal readPos, which reads as empty.
							// For example, bufferSize 1000, chunk 100, writePos 900 and readPos 0
							// is refused.
							if (writePos >= readPos
									&& writePos + chunkSize <= bufferSize
									&& (writePos + chunkSize < bufferSize || readPos > 0))
							{
								System.arraycopy(chunk, 0, buffer, writePos,
										chunkSize);
								writePos += chunkSize;
								writePos %= bufferSize;
								readLock.notify();
							}
							else if (writePos >= readPos
									&& writePos + chunkSize > bufferSize
									&& writePos + chunkSize - bufferSize < readPos)
							{
								// Wrap case, with the copy split at the end of the buffer. For
								// example, bufferSize 1000, writePos 950, chunk 100 and readPos 80
								// copies 50 samples, then 50 more, and leaves writePos at 50.
								System.arraycopy(chunk, 0, buffer, writePos,
										bufferSize - writePos);
								System.arraycopy(chunk, bufferSize - writePos,
										buffer, 0, writePos + chunkSize
												- bufferSize);
								writePos += chunkSize - bufferSize;
								readLock.notify();
							}
							else if (readPos - writePos > chunkSize)
							{
								// Writer is behind the reader: the gap must exceed chunkSize so
								// writePos never lands on readPos. If none of the three cases
								// applies, the chunk is dropped.
								System.arraycopy(chunk, 0, buffer, writePos,
										chunkSize);
								writePos += chunkSize;
								readLock.notify();
							}
						}
					}
					else
					{
						// A read count of zero or less ends recording, and read() then returns -1.
						eof = true;
						break;
					}
				}
				while (true);
				// released is set only after super.stop(), so release() frees the native recorder
				// once this thread no longer uses it.
				synchronized (releaseLock)
				{
					try
					{
						AudioRecorder.super.stop();
					}
					catch (IllegalStateException e)
					{
						if (AudioRecorder.DEBUG)
						{
							Log2.error("ThreadRecorder", e.toString());
						}
					}
					AudioRecorder.this.released = true;
					releaseLock.notify();
				}
				synchronized (readLock)
				{
					readLock.notifyAll();
				}

			}
		};

		Thread thread = new Thread(runnable);
		thread.start();
	}

	@Override
	public final void stop()
	{
		recording = false;
	}

	/**
	 * Copies exactly size samples or none. It returns size on success, -1 after a failed recorder
	 * read, and 0 when too few samples are queued even after one wait.
	 */
	@Override
	public final int read(short[] buffer, int offset, int size)
	{
		if (eof)
		{
			return -1;
		}
		synchronized (readLock)
		{
			if (writePos - readPos >= size)
			{
				System.arraycopy(this.buffer, readPos, buffer, offset, size);
				readPos += size;
				return size;
			}
			// Wrapped data, where the available count is writePos + bufferSize - readPos. For
			// example, bufferSize 1000, readPos 900, writePos 200 and size 250 copies 100 samples,
			// then 150, leaving readPos at 150.
			if (writePos < readPos && writePos + bufferSize - readPos >= size)
			{
				if (readPos + size <= bufferSize)
				{
					System.arraycopy(this.buffer, readPos, buffer, offset, size);
					readPos += size;
					return size;
				}
				System.arraycopy(this.buffer, readPos, buffer, offset,
						bufferSize - readPos);
				System.arraycopy(this.buffer, 0, buffer, offset + bufferSize
						- readPos, size + readPos - bufferSize);
				readPos = size + readPos - bufferSize;
				return size;
			}
			
			// Waits for at most one write or the end of recording, checks once more and returns 0
			// if still short, so callers must retry.
			if (!released)
			{
				try
				{
					readLock.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
			if (writePos - readPos >= size)
			{
				System.arraycopy(this.buffer, readPos, buffer, offset, size);
				readPos += size;
				return size;
			}
			if (writePos < readPos && writePos + bufferSize - readPos >= size)
			{
				if (readPos + size <= bufferSize)
				{
					System.arraycopy(this.buffer, readPos, buffer, offset, size);
					readPos += size;
					return size;
				}
				System.arraycopy(this.buffer, readPos, buffer, offset,
						bufferSize - readPos);
				System.arraycopy(this.buffer, 0, buffer, offset + bufferSize
						- readPos, size + readPos - bufferSize);
				readPos = size + readPos - bufferSize;
				return size;
			}
		}			
		return 0;
	}

	public AudioRecorder(VoiceRecorder.VoiceRecorderListener listener,
			int audioSource, int sampleRateInHz, int channelConfig,
			int audioFormat, int bufferSizeInBytes, int mode,
			VoiceRecorder voiceRecorder)
	{
		// Always records from the microphone in mono 16-bit PCM. The buffer holds
		// bufferSizeInBytes / 2 samples, so 8192 bytes gives 4096.
		super(MediaRecorder.AudioSource.MIC, sampleRateInHz,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
		this.readPos = 0;
		this.writePos = 0;
		this.recording = true;
		this.released = false;
		this.eof = false;
		this.listener = listener;
		buffer = new short[bufferSizeInBytes / 2];

		chunkSize = AudioUtils.getSampleCount(32, sampleRateInHz, 2);
		self = this;
		chunk = new short[chunkSize];
		this.voiceRecorder = voiceRecorder;
		this.readLock = new Object();
		this.releaseLock = new Object();
		bufferSize = buffer.length;
	}
}
