/*
 * Captures microphone audio on a background thread and passes it to a listener in batches of
 * 16-bit samples, optionally also saving the raw samples to a PCM file. startRecording sets the
 * recording flag and starts VoiceRecordThread, which builds the recorder through initRecorder,
 * asks onBeforeStart whether to go on, then reads chunks and gathers them with fillSamples until a
 * batch is full. getBytesToRead steers that loop from state it shares, under the object's lock,
 * with stopRecording. A normal stop lets the thread read audio up to the stop time and flush the
 * remainder, while a cancel stops and releases the recorder at once.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.baidu.android.common.audio.AudioUtils;
import com.baidu.android.common.log.Log2;
import com.baidu.android.speech.SpeechConstants;
import com.baidu.android.speech.SpeechParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

final class VoiceRecorder {

	/**
	 * Callbacks run on the recording thread. The return value of onBeforeStart decides whether
	 * capture goes on after a successful init, and errors arrive as integer codes through onError.
	 */
	interface VoiceRecorderListener {
		public void onAudioData(VoiceRecorder audioHelper, short[] data, int size);

		public void onError(int error);

		public void onRecordTime(VoiceRecorder audioHelper, long time);

		public void onStop(VoiceRecorder audioHelper);

		public boolean onBeforeStart(VoiceRecorder audioHelper, boolean success);
	}

	/**
	 * Runs one capture session. It ends early on init failure, listener refusal, start failure or
	 * read error, or leaves the loop once getBytesToRead allows nothing more.
	 */
	final class VoiceRecordThread extends Thread {

		private VoiceRecorder owner;

		public VoiceRecordThread() {
			owner = VoiceRecorder.this;
			setName("VoiceRecordThread");
		}

		@Override
		public final void run() {
			//设置用来录音的类和参数
			initRecorder(owner);
			//取出初始化好的录音对象
			final AudioRecord recorder = owner.recorder;
			//检查是否初始化成功
			if (recorder != null && recorder.getState() == AudioRecorder.STATE_INITIALIZED) {
				//回调当开始录音的时候
				if (!listener.onBeforeStart(owner, true)) {
					// A false reply from the listener abandons the session: the recorder is
					// released and cleared before any reading starts, and no onStop follows.
					recorder.release();
					owner.recorder = null;
					return;
				}
				//采样率
				int _sampleRate = recorder.getSampleRate();
				//声音格式
				int _audioFormat = recorder.getAudioFormat();
				//每次读值的大小
				int bufferReadResult = AudioUtils.getSampleCount(32, _sampleRate, _audioFormat);
				//缓冲满这么多样本后才回调
				int buffered_samples = AudioUtils.getSampleCount(96, _sampleRate, _audioFormat);
				//每次从麦克风读取的数据
				short[] buffer = new short[bufferReadResult];
				//申请一个ShortBuffer空间
				ShortBuffer _shortBuffer = ShortBuffer.allocate(bufferReadResult + buffered_samples);
				//buffer_to_send用来放分装后的数据
				short buffer_to_send[] = new short[_shortBuffer.capacity()];
				//一个byte的buffer
				ByteBuffer byte_buffer = null;
				//保存录音数据的输出流，不需要保存时为null
				FileOutputStream outputStream = createOutputStream(recorder);
				// When performance support is on, the total-time measurement ends here, just
				// before the microphone is started.
				if (settings.isSupportPerformance()) {
					TimeLogger.stop("totalTime");
				}
				//当前的毫秒数
				startTime = System.currentTimeMillis();
				// If the device refuses to start, the listener gets code 196610, and both the
				// recorder and any export file are closed before the thread exits without onStop.
				try {
					//启动麦克风
					recorder.startRecording();
				} catch (IllegalStateException e) {
					//错误回调
					listener.onError(196610);
					recorder.release();
					closeStream(outputStream);
					if (VoiceRecorder.debugEnabled) {
						Log2.d(VoiceRecorder.TAG, "recorder.startRecording():", e);
					}
					return;
				}
				// Each pass reads at most one chunk. The request is capped by getBytesToRead, so
				// after a normal stop no more is read than the time up to stopTime covers.
				int readyToRead;
				//一直读取，直到没有需要读取的数据
				while ((readyToRead = getBytesToRead(bufferReadResult)) > 0) {
					//audioBufferRead为读取到的数据长度
					int audioBufferRead = recorder.read(buffer, 0, Math.min(readyToRead, bufferReadResult));
					// A non-positive count after a cancel is expected, because stopRecording(true)
					// has already stopped and released the recorder and set finished, so the loop
					// just ends. Otherwise it counts as a read failure.
					if (audioBufferRead <= 0) {
						synchronized (VoiceRecorder.this) {
							if (VoiceRecorder.this.finished) {
								break;
							}
						}
						//读取错误
						if (VoiceRecorder.debugEnabled) {
							Log2.e(VoiceRecorder.TAG, (new StringBuilder()).append("read audio buffer error code:")
									.append(audioBufferRead).toString());
						}
						// Read failures are reported with code 196609, then the recorder is
						// stopped and released and the export stream closed. onStop is not called
						// on this path.
						listener.onError(196609);

						try {
							//停止录音
							recorder.stop();
						} catch (IllegalStateException e) {
							if (VoiceRecorder.debugEnabled) {
								Log2.e(VoiceRecorder.TAG, e.toString());
							}
						}
						//释放录音对象
						recorder.release();
						closeStream(outputStream);
						return;
					}
					if (VoiceRecorder.debugEnabled) {
						Log2.d(VoiceRecorder.TAG, (audioBufferRead << 1) + " bytes readed from AudioRecord buffer");
					}
					//检查当前数据的大小是否正确
					int bufferReadFinial;
					// The read may have blocked across a stop, so the count is clamped again to
					// what getBytesToRead allows now. Samples past the stop point are dropped, and
					// after a cancel the value is -1 and nothing is delivered.
					if ((bufferReadFinial = Math.min(audioBufferRead, getBytesToRead(bufferReadResult))) > 0) {
						//如果有监听对象的话，则回调
						if (listener != null) {
							//把音频数据填充到短的buffer里面
							int bytesToSend;
							// fillSamples returns a positive count only when the batch threshold
							// is reached, so the listener gets batches of at least
							// buffered_samples shorts instead of every small read.
							if ((bytesToSend = fillSamples(buffer, bufferReadFinial, _shortBuffer, buffered_samples,
									buffer_to_send)) > 0) {
								if (VoiceRecorder.debugEnabled) {
									Log2.d(VoiceRecorder.TAG, (bytesToSend << 1) + " bytes notified to listener");
								}
								//回调数据
								listener.onAudioData(owner, buffer_to_send, bytesToSend);
								//是否录音数据到本地
								if (settings.isExportRecordVoice() && outputStream != null) {
									try {
										// The byte buffer is created once, twice the length of
										// buffer_to_send because each sample takes two bytes, and
										// is reused for later writes.
										if (byte_buffer == null) {
											byte_buffer = ByteBuffer.allocate(buffer_to_send.length << 1);
										}
										//写入到本地文件中
										outputStream.write(toBytes(buffer_to_send, byte_buffer), 0, bytesToSend << 1);
										outputStream.flush();
									} catch (IOException e) {
										Log2.e(VoiceRecorder.TAG, e.toString());
									}
								}
							}
						}
						//统计采集的数据量
						samplesRead += bufferReadFinial;
					}
				}

				// After a normal stop, samples still below the batch threshold are flushed so the
				// end of the recording is not lost. A cancel skips this.
				if (!VoiceRecorder.this.finished) {
					/*
					 * send last buffered samples
					 */
					if (_shortBuffer.position() > 0 && listener != null) {
						int bytesToSend = _shortBuffer.position();
						_shortBuffer.flip();
						_shortBuffer.get(buffer_to_send, 0, _shortBuffer.limit());
						_shortBuffer.clear();

						if (bytesToSend > 0) {
							Log2.d(VoiceRecorder.TAG, (bytesToSend << 1) + " bytes notified to listener");

							listener.onAudioData(owner, buffer_to_send, bytesToSend);

							if (settings.isExportRecordVoice() && outputStream != null) {
								try {
									// byte_buffer is still null if no full batch was ever sent. In
									// that case toBytes allocates its own buffer.
									outputStream.write(toBytes(buffer_to_send, byte_buffer), 0, bytesToSend << 1);
									outputStream.flush();
								} catch (IOException e) {
									Log2.d(VoiceRecorder.TAG, e);
								}
							}
						}
					}
				}
				//如果设置了导出录音数据到本地，则关闭输出流
				if (settings.isExportRecordVoice() && outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						Log2.d(VoiceRecorder.TAG, e);
					}
				}

				// Stopping and releasing happen under the lock, and only if a cancel has not done
				// them already. Setting finished makes later getBytesToRead calls return -1 and
				// keeps a cancel from releasing the recorder a second time.
				synchronized (VoiceRecorder.this) {
					if (!VoiceRecorder.this.finished) {
						try {
							owner.recorder.stop();
						} catch (IllegalStateException e) {
							if (VoiceRecorder.debugEnabled) {
								Log2.e(VoiceRecorder.TAG, e.toString());
							}
						}
						//释放录音对象
						owner.recorder.release();
						VoiceRecorder.this.finished = true;
					}
				}

				// The loop reaches this point after both a normal stop and a cancel. After onStop
				// the listener reference is dropped.
				if (listener != null) {
					listener.onStop(VoiceRecorder.this);
					listener = null;
				}
			} else {
				//如果初始化失败，则设置录音标志位为否
				Log2.e(TAG, "AudioRecord init fail");
				// On init failure the recording flag is cleared so that startRecording can start a
				// new thread. The listener learns of the failure through onBeforeStart with false,
				// and its return value is ignored.
				if (recorder != null) {
					recorder.release();
					owner.recorder = null;
				}
				setRecording(false);
				listener.onBeforeStart(owner, false);
			}
		}

	}

	private static final boolean debugEnabled = false
			& SpeechParameters.getInstance().isDebugable();//测试的时候打开，会有很多log
	private static final String TAG = "VoiceRecorder";
	/**
	 * Supplies the sample rate (zero or less means it is chosen from the network) and the folder
	 * name used for exported audio.
	 */
	private RecognitionConfig config;
	/**
	 * Created on the recording thread by initRecorder. It is released either there or by a
	 * cancelling stopRecording.
	 */
	private AudioRecord recorder;
	private VoiceRecorderListener listener;
	private boolean recording = false, finished = false;//是否录音标志位
	/**
	 * stopTime is set only by a non-cancelling stopRecording. getBytesToRead turns stopTime minus
	 * startTime into the number of samples the thread may still read.
	 */
	private long startTime, stopTime = 0;//开始和结束时间
	/**
	 * Incremented by the thread after each accepted read and compared against that target.
	 */
	private int samplesRead = 0;//读取到的数据量
	private Context context;
	private SpeechParameters settings;


	/**
	 * Both listener and config are required, and either being null throws
	 * IllegalArgumentException.
	 */
	public VoiceRecorder(Context context, VoiceRecorderListener listener, RecognitionConfig config) {
		this.context = context;
		settings = SpeechParameters.getInstance(context);
		if (listener == null || config == null) {
			throw new IllegalArgumentException(
					"When creating a VoiceRecorder, VoiceRecorderListener SHOULD NOT be null");
		} else {
			this.listener = listener;
			this.config = config;
			return;
		}
	}

	final AudioRecord getRecorder() {
		return recorder;
	}

	/**
	 * A call while the flag is set does nothing. Otherwise the flag is set before the thread
	 * starts, so getBytesToRead already sees recording as true on the thread's first pass.
	 */
	public final void startRecording() {
		if (!isRecording()) {
			//设置标志位为开始录音
			setRecording(true);
			//开始录音。启动打开录音口，获取数据等。
			VoiceRecordThread t = new VoiceRecordThread();
			t.start();
		}
	}

	//停止录音
	public final synchronized void stopRecording(boolean canceled) {
		// Acts only while recording. With canceled set, the recorder is stopped and released at
		// once and finished is set, which ends the thread's loop without the final flush. Without
		// it, only the stop time is noted, and the thread keeps reading until the audio up to that
		// moment is drained.
		if (recording) {
			recording = false;
			if (canceled) {
				if (!finished && recorder != null) {
					try {
						recorder.stop();
					} catch (IllegalStateException e) {
						if (debugEnabled) {
							Log2.e(TAG, e.toString());
						}
					}
					//释放录音对象
					recorder.release();
					recorder = null;
					finished = true;
				}
			} else {
				stopTime = System.currentTimeMillis();
			}
		}
	}

	private synchronized boolean isRecording() {
		return recording;
	}

	/**
	 * While recording, a full chunk is allowed, and after a cancel -1 ends the loop. After a
	 * normal stop the allowance is the sample count for stopTime - startTime minus samplesRead, so
	 * a result of zero or less ends the loop once the audio up to the stop has been taken. -1 is
	 * also returned when stopTime is not after startTime.
	 */
	private synchronized int getBytesToRead(int bytesInBuffer) {
		if (recording) {
			return bytesInBuffer;
		}
		if (finished) {
			return -1;
		}
		if (stopTime > startTime) {
			int timeRecorded = (int) (stopTime - startTime);
			int sizeToRead = AudioUtils.getSampleCount(
					timeRecorded,
					recorder.getSampleRate(),
					recorder.getAudioFormat()) - samplesRead;
			if (debugEnabled) {
				Log2.d(
						TAG,
						(new StringBuilder()).append("record time:").append(timeRecorded).append("|size to read:")
								.append(sizeToRead << 1).toString());
			}
			return sizeToRead;
		} else {
			return -1;
		}
	}

	private synchronized void setRecording(boolean recording) {
		this.recording = recording;
	}

	/**
	 * Null streams are accepted, and close errors are only logged.
	 */
	private static void closeStream(FileOutputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log2.d(TAG, e);
			}
		}
	}

	/**
	 * Returns null unless export is enabled and config.dataFileName is set. The raw samples go to
	 * OriginalVoice.pcm in a folder named after dataFileName under SpeechConstants.DEBUG_DIR. The
	 * sample rate is written as one line to pcmsamplerate.txt beside it, because the PCM file
	 * holds only sample bytes.
	 */
	private FileOutputStream createOutputStream(AudioRecord audiorecord) {
		FileOutputStream outputstream;
		OutputStreamWriter wt;
		outputstream = null;
		// 判断是否需要保存音频数据
		if (settings.isExportRecordVoice() && config.dataFileName != null) {
			File dirFile;
			try {
				// 创建音频数据文件
				String fileDir = SpeechConstants.DEBUG_DIR + File.separator + config.dataFileName;
				dirFile = new File(fileDir);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				File pcmFile = new File(dirFile, "OriginalVoice.pcm");
				outputstream = new FileOutputStream(pcmFile);
				//存储采样率到文件里面去
				File sampleRateFile = new File(dirFile, "pcmsamplerate.txt");
				int sampleRate = audiorecord.getSampleRate();
				wt = null;
				try {
					wt = new OutputStreamWriter(new FileOutputStream(sampleRateFile, false));
					wt.write((new StringBuilder()).append(sampleRate).append("\r\n")
							.toString());
					wt.flush();
				} catch (FileNotFoundException e) {
					Log2.d(VoiceRecorder.TAG, e);
				} catch (IOException e) {
					Log2.d(VoiceRecorder.TAG, e);
				} finally {
					if (wt != null) {
						try {
							wt.close();
						} catch (IOException e1) {
							Log2.d(VoiceRecorder.TAG, e1);
						}
					}
				}
				return outputstream;
			} catch (FileNotFoundException e) {
				Log2.d(VoiceRecorder.TAG, e);
			}
		}
		return outputstream;
	}

	//设置用来录音的类和参数
	private static void initRecorder(VoiceRecorder audioHelper) {
		// Chooses the sample rate, sizes the buffer and stores a new recorder into
		// audioHelper.recorder. The thread checks its state afterwards.
		int sampleRate = 0;
		//获取采样率
		if (audioHelper.config.sampleRate <= 0) {
			/**
			 * if not specified, we use 16k sample rate when wifi, 8k sample rate
			 * when others.
			 */
			boolean isWifi = false;

			//           根据网络情况选采样率
			ConnectivityManager connectivitymanager =
					(ConnectivityManager) audioHelper.context.getApplicationContext().getSystemService("connectivity");
			NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
			// Without an active network, isWifi stays false and the lower rate is used.
			if (networkinfo != null) {
				if (debugEnabled) {
					Log2.i(TAG, (new StringBuilder()).append("network type : ")
							.append(networkinfo.getTypeName().toLowerCase()).toString());
				}
				if ("wifi".equalsIgnoreCase(networkinfo.getTypeName())) {
					isWifi = true;
				}
			}

			sampleRate = isWifi ? 0x3e80 : 0x1f40;
		} else {
			sampleRate = audioHelper.config.sampleRate;
		}
		//获取录音机需要的buff
		int bufferSizeInBytes = 0;

		// Before API level 7 the channel argument is 2 rather than 16, both here and when the
		// recorder is built.
		if (android.os.Build.VERSION.SDK_INT < 7) {
			bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate, 2, 2);
		} else {
			//16表示单声道，2表示每次录制的是16bit大小,即short
			bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate, 16, 2);
		}
		if (debugEnabled) {
			Log2.i(TAG, (new StringBuilder()).append("AudioRecord min buffer size:")
					.append(bufferSizeInBytes).toString());
		}
		// The buffer size is the larger of the platform minimum and a size derived from
		// getSampleCount(8000, sampleRate, 2) shifted right by two.
		int bufferSizeByTime = AudioUtils.getSampleCount(8000, sampleRate, 2) >> 2;
		if (bufferSizeByTime > bufferSizeInBytes) {
			bufferSizeInBytes = bufferSizeByTime;
		}
		if (debugEnabled) {
			Log2.i(TAG,
					(new StringBuilder()).append("AudioRecord buffer size setted to:").append(bufferSizeInBytes)
							.toString());
		}
		//设置audioHelper.recorder录音参数
		RecognitionConfig _config = audioHelper.config;
		//判断sdk的版本是否低于7
		if (Build.VERSION.SDK_INT < 7) {
			//MediaRecorder.AudioSource.MIC录音机制。后面的数据代表采样率单声2个字节
			audioHelper.recorder =
					new AudioRecord(1, sampleRate, 2, 2, bufferSizeInBytes);
		} else {
			//记录初始化录音机的耗时
			if (audioHelper.settings.isSupportPerformance()) {
				TimeLogger.start("initRecord");
			}
			// From API level 7 on, the recorder is an AudioRecorder built with the listener and
			// this VoiceRecorder. Its construction is timed under initRecord when performance
			// support is on.
			audioHelper.recorder =
					new AudioRecorder(audioHelper.listener, 1, sampleRate, 16, 2,
							bufferSizeInBytes, 32, audioHelper);
			if (audioHelper.settings.isSupportPerformance()) {
				TimeLogger.stop("initRecord");
			}
		}
	}

	/**
	 * 填充buffer
	 */
	private static int fillSamples(short raw_buffer[], int size_to_read, ShortBuffer input_buffer, int must_add_size, short buffer_to_send[]) {
		// Appends size_to_read samples. Once the position reaches must_add_size, the whole content
		// is copied to buffer_to_send, the buffer is cleared and the count is returned; otherwise
		// the method returns -1. Example: with a chunk of 512, a threshold of 1536 and a capacity
		// of 2048, the first two calls return -1 and the third returns 1536. The buffer is emptied
		// whenever it reaches the threshold, so at least one full chunk is free before each put,
		// and the exception is not reached with the sizes run() uses.
		int shorts_receiced;
		if (input_buffer.remaining() >= size_to_read) {
			input_buffer.put(raw_buffer, 0, size_to_read);
			if (input_buffer.position() >= must_add_size) {
				shorts_receiced = input_buffer.position();
				input_buffer.flip();
				input_buffer.get(buffer_to_send, 0, input_buffer.limit());
				input_buffer.clear();
				return shorts_receiced;
			} else {
				return -1;
			}
		} else {
			throw new IllegalStateException("need to set right sizes for buffers to ensure puttingg data");
		}
	}

	/**
	 * Writes each sample with an absolute putShort at byte offset i << 1, in native byte order,
	 * and returns the backing array, which may be longer than needed. A null or too small buffer
	 * is replaced by a new one that the caller does not keep.
	 */
	private static byte[] toBytes(short current_buffer[], ByteBuffer target_response_buffer) {
		byte bytes[];
		ByteBuffer target_response_buffer_not_clear_yet = target_response_buffer;
		int size_to_store = current_buffer.length;
		if (target_response_buffer_not_clear_yet == null || target_response_buffer_not_clear_yet.capacity() < (size_to_store << 1)) {
			target_response_buffer_not_clear_yet = ByteBuffer.allocate(current_buffer.length << 1);
		}
		target_response_buffer_not_clear_yet.clear();
		target_response_buffer_not_clear_yet.order(ByteOrder.nativeOrder());
		for (int i = 0; i < size_to_store; i++) {
			target_response_buffer_not_clear_yet.putShort(i << 1, current_buffer[i]);
		}
		bytes = target_response_buffer_not_clear_yet.array();
		return bytes;
	}
}
