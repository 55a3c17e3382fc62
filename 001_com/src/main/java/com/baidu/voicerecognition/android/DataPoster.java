/*
 * Streams recorded audio to a speech-recognition server over HTTP POST and turns the server
 * replies into status messages and results. Callers feed audio through processAudio. It posts
 * what=1, 3 or 4 messages to a private HandlerThread, where drainBuffer packs the bytes into
 * packets that carry a session key and an index. Each packet is uploaded on its own thread, at
 * most three at a time, with the rest queued. Each worker reports back with a what=2 message
 * carrying uploadPacket's result, and the handler then maps it to a code for postMessage. Because
 * the handler thread does all the queueing and counting, postCount, activeSends and pendingQueue
 * are only changed on that thread.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.baidu.android.common.log.Log2;
import com.baidu.android.common.device.PlatformInfo;
import com.baidu.android.speech.SpeechConstants;
import com.baidu.android.speech.SpeechParameters;
import com.baidu.voicerecognition.android.client.ClientInfo;
import com.baidu.voicerecognition.android.client.ClientLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SpeechEngine; postMessage, getSession, getType, getExtraFields, processAudio, finish and
 * reset are the hooks it uses or overrides.
 */
final class DataPoster extends SpeechEngine {
	/**
	 * This field is static and is ANDed with the debug setting in every constructor, so once one
	 * instance turns it off it stays off for all later instances.
	 */
	static boolean debugEnabled = true;
	/**
	 * FIFO of PostPackets waiting for a free send slot when three uploads are already in flight.
	 */
	LinkedList pendingQueue = new LinkedList();
	private File cacheDir;
	private int productId;
	private int protocol;
	HandlerThread handlerThread;
	private Handler handler2;
	private Context context;
	final static String TAG = "DataPoster";
	private String serverUrl;
	/**
	 * Count of packets made in the current session; the handler resets it to 0 when an utterance
	 * ends (what=3).
	 */
	int postCount = 0;
	boolean endOfStream = false;
	String globalKey;
	ArrayList globalKeys;
	/**
	 * Number of upload threads started and not yet reported back; the handler keeps it at 3 or
	 * below.
	 */
	int activeSends = 0;
	private String platform;
	ResultCollection resultHandler;
	private boolean stopped = false;
	private boolean wifi = false;
	private static final String CRLF = "\r\n";
	private static final String BOUNDARY = "----BD**VR++LIB";
	/**
	 * Copied from config.endMode; 1 selects the multipart form body and per-post 65539 messages,
	 * other values select the gzip JSON body.
	 */
	int sendMode;
	/**
	 * Stays -1 until a reply that contains "idxs" supplies a value.
	 */
	private int vtln = -1;
	private String identity;
	private RecognitionConfig params;
	private ByteBuffer buffer;
	private SpeechParameters speechConfig;
	private ArrayList contentResults = null;
	private boolean profiling = false;
	private long corpusNo = 0;

	/**
	 * One upload unit. A positive index is a mid-session packet; a negative index marks the last
	 * packet of a session, and its absolute value is the packet count.
	 */
	final static class PostPacket {
		byte[] data = null;
		int index;
		String globalKey;

		public PostPacket(byte[] data, int index, String globalKey) {
			this.data = data;
			this.index = index;
			this.globalKey = globalKey;

		}

	}

	/**
	 * Creates the worker HandlerThread first so handler2 exists before any field set below is
	 * used. Packet size comes from the network type unless a size is configured.
	 */
	DataPoster (Context ctx, RecognitionConfig config) {

		handlerThread = new HandlerThread("PostDataSheduleThread");
		handlerThread.start();
		handler2 = new Handler(handlerThread.getLooper()) {

			public final void handleMessage(Message message) {

				DataPoster dp = DataPoster.this;
				int msgId = message.what;
				byte[] data = (byte[])message.obj;
				switch (msgId) {
				case 1: // realtime data
					byte[] contents;
					// A null result means the bytes were only buffered and no full packet is ready
					// yet, so nothing is sent.
					if ((contents = drainBuffer(data,false)) == null) {
						return;
					}
					// The first packet of a session registers its key with the result collector
					// before any reply can arrive.
					if (postCount == 0) {
						resultHandler.addSession(globalKey);
					}
					postCount ++;
					int idx = postCount;
					// Only three uploads may run at once; extra packets wait in pendingQueue and
					// are started as earlier sends report back.
					if (activeSends < 3) {
						activeSends++;
						sendPacketAsync(new PostPacket(contents, idx, globalKey));
					} else {
						if (debugEnabled) {
							Log2.error(TAG, "not enough send thread!!!!");
						}
						pendingQueue.add(new PostPacket(contents, idx, globalKey));
					}

					break;

				case 2: // post done

					// result = message.arg1
					// index = message.arg2

					int returnCode;
					// arg1 is uploadPacket's result and arg2 is the packet index; 0 means success.
					if ((returnCode = message.arg1) != 0) {
						// post error
						switch (returnCode) {
						case -10:
							returnCode = 327696;
							break;
						case -9:
							returnCode = 327689;
							break;
						case -1002:
							returnCode = 262148;
							break;
						case -1001:
							returnCode = 262146;
							break;
						case -11:
							returnCode = 327697;
							break;
						case -8:
							returnCode = 327688;
							break;
						case -7:
							returnCode = 327687;
							break;
						case -6:
							returnCode = 327686;
							break;
						case -5:
							returnCode = 327685;
							break;
						case -4:
							returnCode = 327684;
							break;
						case -3:
							returnCode = 327683;
							break;
						case -2:
							returnCode = 327682;
							break;
						case -1:
							returnCode = 327681;
							break;
						case 1:
							returnCode = 331777;
							break;
						case 2:
							returnCode = 331778;
							break;
						case 3:
							returnCode = 331779;
							break;
						case 4:
							returnCode = 331781;
							break;
						// Unlisted codes become 262146 unless they are negative, which pass
						// through unchanged; for example an HTTP 404 returned by uploadPacket
						// becomes 262146, while -3002 stays -3002.
						default:
							returnCode = 262146;
							if (message.arg1 < 0){
								returnCode = message.arg1;
							}
						}
						DataPoster.super.postMessage(returnCode);


						return;
					} else {
						if (sendMode == 1) {
							dp.postMessage(65539);

						}
						// activeSends still counts the packet being reported, so a value of 1 with
						// an empty queue means this was the last outstanding upload after the
						// stream ended.
						if (endOfStream && activeSends == 1 && pendingQueue.size() == 0) {
							dp.postMessage(65538);

						}
					}
					activeSends--;
					// Frees this packet's slot and starts the oldest queued packet, so queued
					// packets go out in the order they were made.
					if (activeSends < 3 && pendingQueue.size() > 0) {
						PostPacket pp = (PostPacket)pendingQueue.removeFirst();
						activeSends++;
						sendPacketAsync(pp);
					}

					break;
				// what=3 (utterance end) falls through to the what=4 code; both flush the buffer
				// as a final packet, and the branch below decides whether a new session begins.
				case 3:

				case 4:
					if (postCount == 0) {
						resultHandler.addSession(globalKey);
					}
					contents = drainBuffer(data,true);
					postCount++;
					// The final packet's index is the negated count; for example, after four
					// realtime packets the end packet gets index -5, and with no prior packets it
					// gets -1.
					int endIdx = -postCount;
					if (activeSends < 3) {
						activeSends++;
						sendPacketAsync(new PostPacket(contents, endIdx, globalKey));
					} else {
						pendingQueue.add(new PostPacket(contents, endIdx, globalKey));
					}
					if (message.what == 3) {
						if (globalKeys == null) {
							globalKeys = new ArrayList();
						}
						globalKeys.add(globalKey);
						// A new key and a zeroed count mean the next audio starts a fresh session
						// with index 1.
						globalKey = generateGlobalKey();
						postCount = 0;
					} else if (message.what == 4) {
						endOfStream = true;
						if (globalKeys == null) {
							globalKeys = new ArrayList();
						}
						globalKeys.add(globalKey);

					}
					break;
				case 5:
					if (debugEnabled) {
						Log2.info(TAG, "===========================post data stopped========================");
					}
					// Drops queued packets; uploads already running keep going, but their threads
					// stop reporting once stopped is set.
					pendingQueue.clear();
					if (Build.VERSION.SDK_INT>=5){
						handlerThread.quit();
					}

					break;
				}

			}
		};
		this.context = ctx;
		speechConfig = SpeechParameters.getInstance(context);
		debugEnabled = debugEnabled && speechConfig.isDebugable();
		resultHandler = new ResultCollection();
		globalKeys = new ArrayList();
		identity = ClientInfo.getInstance(ctx).getUid();
		globalKey = generateGlobalKey();
		contentResults = new ArrayList();
		// Protocol 101 goes with the multipart mode and 300 with the JSON mode; uploadPacket may
		// later switch the JSON protocol to 301.
		if (config.endMode == 1) {
			protocol = 101;
		} else
			protocol = 300;
		this.sendMode = config.endMode;
		this.productId = config.productId;
		this.serverUrl = config.language;
		platform = PlatformInfo.getPlatform();
		this.params = config;

		NetworkInfo ni = null;

		ConnectivityManager cm = (ConnectivityManager)ctx.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null with no connection, which is treated like a non-wifi
		// network.
		if ((ni = cm.getActiveNetworkInfo()) != null) {

			if (debugEnabled) {
				Log2.info(TAG, "network type : " + ni.getTypeName().toLowerCase());
			}

			if ("wifi".equalsIgnoreCase(ni.getTypeName()))
				wifi = true;
			else
				wifi = false;
		} else
			wifi = false;
		// A configured pack size of -1 means automatic: 1024 bytes on wifi and 2048 otherwise.
		if (speechConfig.getAudioPackSize() == -1) {
			if (wifi) {
				buffer = ByteBuffer.allocate(1024);
			} else {
				buffer = ByteBuffer.allocate(2048);
			}
		} else
			buffer = ByteBuffer.allocate(speechConfig.getAudioPackSize());

		// Each uploaded packet will be written under this directory, in a file named after its
		// index.
		if (speechConfig.isExportUploadData() && config.dataFileName != null) {
			File f = new File(SpeechConstants.DEBUG_DIR, config.dataFileName);
			if (!f.exists())
				f.mkdirs();
			cacheDir = f;
		}

		if (debugEnabled) {
			Log2.debug(TAG, "Server_Url:" + serverUrl + "|Product_Id:" + productId + "|platform:" + platform);
		}

		// About one instance in 97, depending on the clock, turns on profiling, which reads whole
		// responses into memory before parsing them.
		profiling = System.currentTimeMillis() % 97 == 0;

	}

	/**
	 * With end set, it returns buffered bytes plus buff as one array, or null when both are empty.
	 * Without end, it returns a packet only when the buffer must be emptied to make room or when
	 * an empty input flushes it.
	 */
	final byte[] drainBuffer (byte[] buff,boolean end) {

		byte[] ret = null;

		if (end) {
			int dataLength = 0;
			dataLength += buffer.position();
			if (buff != null) {
				dataLength += buff.length;
			}
			if (dataLength > 0) {
				ret = new byte[dataLength];
				int offset = 0;
				if (buffer.position() > 0) {
					offset = buffer.position();
					buffer.flip();
					buffer.get(ret, 0, offset);
					buffer.clear();
				}
				if (buff != null) {
					System.arraycopy(buff, 0, ret, offset, buff.length);
				}
			}

		} else {
			if (buff == null)
				buff = new byte[0];
			if (buff.length <= buffer.remaining()) {// add all
				if (buff.length == 0) {// empty input flushes the buffer
					if (buffer.position() > 0) {
						ret = new byte[buffer.position()];
						buffer.flip();
						buffer.get(ret);
						buffer.clear();
					}

				} else
					buffer.put(buff);

			} else if (buff.length <= buffer.capacity()) {
				if (buffer.position() > 0) {
					ret = new byte[buffer.position()];
					buffer.flip();
					buffer.get(ret);
					buffer.clear();
				}
				buffer.put(buff);
			} else {
				// return and clear buff
				int needed = buff.length + buffer.position();
				ByteBuffer buff2 = ByteBuffer.allocate(needed);
				buffer.flip();
				buff2.put(buffer);
				buff2.put(buff);
				buff2.flip();
				ret = new byte[needed];
				buff2.get(ret);
				buffer.clear();
			}
		}

		return ret;

	}

	/**
	 * The key is 16 random decimal digits, followed by the first 16 characters of identity when it
	 * has at least 16, so it is 16 or 32 characters long.
	 */
	final String generateGlobalKey() {
		Random rand = new Random();
		StringBuffer buff = new StringBuffer(16);
		for (int i = 0; i < 16; i++) {
			buff.append(rand.nextInt(10));

		}
		String ret = buff.toString();
		if (identity != null &&identity.length() >= 16) {

			ret += identity.substring(0, 16);

		}
		return ret;
	}

	/**
	 * Runs on the handler thread. The upload itself runs on a new thread, and its result comes
	 * back to the handler as a what=2 message.
	 */
	private void sendPacketAsync (PostPacket packet) {
		if (stopped)
			return;

		// Index 1 or -1 is the first packet of a session, so the session start is signalled once
		// per session.
		if (packet.index == 1 || packet.index == -1) {
			super.postMessage(65537);
		}

		// An empty single-packet session with no session tag is reported as a success without any
		// network call.
		if (packet.index == -1 && packet.data == null &&TextUtils.isEmpty( params.sessionTag)) {

			if (debugEnabled) {
				Log2.info(TAG, "-1 empty");
			}

			handler2.obtainMessage(2, 0, packet.index).sendToTarget();

			return;
		}

		Runnable send = new Runnable() {

			@Override
			public void run() {

				int ret = uploadPacket(packet);

				if (debugEnabled) {
					int tmp = 0;
					if (packet.data != null) {
						tmp = packet.data.length;
					}

					Log2.debug(TAG, "posted {idx:" + packet.index + "|globkey:" + packet.globalKey + "|len:" + tmp
							+ "|return:" + ret + "}");
				}

				if (speechConfig.isExportUploadData()) {
					File f = new File(cacheDir, String.valueOf(packet.index));
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(f);
						if (packet.data != null)
							fos.write(packet.data);
					} catch (FileNotFoundException e) {
						Log2.logException(TAG, e);
					} catch (IOException e) {
						Log2.logException(TAG, e);
					} finally {
						try {
							if (fos != null)
								fos.close();
						} catch (IOException e) {
							Log2.logException(TAG, e);
						}
					}
				}
				// After finish, results of in-flight uploads are dropped so the stopped handler
				// thread gets no more messages.
				if (!stopped)
					handler2.obtainMessage(2, ret, packet.index).sendToTarget();
			}
		};
		Thread threadSend = new Thread(send);
		threadSend.setName("PostDataThread");
		threadSend.start();
	}

	/**
	 * Runs on a send thread. It builds the whole request body in memory, posts it, and returns 0
	 * or a server error code, the HTTP status when it is not 200, or -1001/-1002 when the request
	 * or the parse fails.
	 */
	private int uploadPacket (PostPacket packet) {

		HttpURLConnection connection = null;
		String server = serverUrl;
		int idx = packet.index;
		String cnn = PlatformInfo.getNetworkType(context);
		// Starts at twice the packet size; ByteArrayBuffer grows as needed.
		ByteArrayBuffer baos = new ByteArrayBuffer(buffer.capacity() << 1);
		baos.clear();
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb, Locale.US);

		byte[] extraSearchParamsBytes = new byte[1];

		boolean isWeb = this.params.endMode == 1;
		// Multipart mode sends each metadata item as its own form field, then a content part
		// header followed by the raw audio bytes.
		if (isWeb) {
			formatter.format(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"%s\"" + CRLF + CRLF
					+ "%s", "idx", idx);
			formatter.format(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"%s\"" + CRLF + CRLF
					+ "%s", "app_name", "com.baidu.voiceassistant");
			formatter.format(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"%s\"" + CRLF + CRLF
					+ "%s", "global_key", packet.globalKey);
			formatter.format(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"%s\"" + CRLF + CRLF
					+ "%s", "identity", identity);

			formatter.format(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"%s\"" + CRLF + CRLF
					+ "%s", "product", productId);

			formatter.format(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"%s\"" + CRLF + CRLF
					+ "%s", "protocol", protocol);
			formatter.format(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"%s\"" + CRLF + CRLF
					+ "%s", "encode", "utf-8");

			formatter.format(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"%s\"" + CRLF + CRLF
					+ "%s", "return_type", "json");

			formatter.format(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"%s\"" + CRLF + CRLF
					+ "%s", "platform", platform);
			formatter.format(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"%s\"" + CRLF + CRLF
					+ "%s", "version", "1.0.2.0");
			sb.append(CRLF + BOUNDARY + CRLF + "Content-Disposition: form-data; " + "name=\"content\";"
					+ " Content-Type: audio/x-wav" + CRLF + CRLF);
			if (debugEnabled) {
				Log2.verbose(TAG, sb.toString());
			}

			byte[] tmpBuff;
			tmpBuff = sb.toString().getBytes();

			baos.append(tmpBuff, 0, tmpBuff.length);
			if (packet.data != null)
				baos.append(packet.data, 0, packet.data.length);

		} else {
			JSONObject contentInfo = new JSONObject();

			try {

				contentInfo.put("idx", String.valueOf(idx));
				contentInfo.put("app", "com.baidu.voiceassistant");
				contentInfo.put("glb", packet.globalKey);

				// A session tag switches the protocol field to 301, and the change sticks for
				// every later packet of this instance.
				if (!TextUtils.isEmpty( params.sessionTag))
					protocol = 301;

				contentInfo.put("ptc", protocol + "");

				contentInfo.put("rtn", "json");
				contentInfo.put("pdt", productId + "");
				// The encoding field goes only on the final packet, while the identity, cookie and
				// search parameters below go only on a session's first packet.
				if (idx < 0)
					contentInfo.put("enc", "utf-8");
				if (idx == 1 || idx == -1) {
					contentInfo.put("uid", identity);
					contentInfo.put("bua", speechConfig.getBrowserUA());

					CookieManager cookieManager = CookieManager.getInstance();
					// the location cookie (LocationCookieManager) is kept for this address
					String cookieString = cookieManager.getCookie("http://www.vendor.example");

					// org.json's put with a null value removes the key, so a missing cookie leaves
					// out the "cok" field.
					contentInfo.put("cok", cookieString);

					contentInfo.put("pu", ClientInfo.getInstance(context).buildSearchParams(this.params.vadLevel));
					contentInfo.put("frm", ClientInfo.getInstance(context).getTnConfig());

					StringBuilder tmp = new StringBuilder();
					tmp.append("pq=" + speechConfig.getDeviceType());
					tmp.append("&" + "mapver=" + speechConfig.getBaiduMapVersion());
					tmp.append("&" + "net_type=" + cnn);
					String extra = speechConfig.getExtraParams();
					if (!TextUtils.isEmpty(extra)) {
						tmp.append("&" + extra);
					}

					String rsv = tmp.toString();
					if (debugEnabled) {
						Log2.info(TAG, "reserved:  " + rsv);
					}

					contentInfo.put("rsv", URLEncoder.encode(rsv));

					if (!TextUtils.isEmpty( params.sessionTag))
						contentInfo.put("txt",  params.sessionTag);
				}

			} catch (JSONException e) {

				if (debugEnabled) {
					Log2.error(TAG, e.toString());
				}

			}

			String content = contentInfo.toString();
			if (debugEnabled) {
				Log2.verbose(TAG, content);
			}

			byte[] data;
			try {
				// The metadata JSON is gzipped and the first two bytes of the output, the gzip
				// magic header, are overwritten with the marker bytes below.
				data = CsvLogWriter.gzipCompress(content.getBytes("utf-8"));
				data[0] = 0x75; // u
				data[1] = 0x7b; // {
				if (debugEnabled) {
					Log2.info(TAG, "before: " + content.length() + "    after: " + data.length);
				}

			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				data = new byte[1];
			}
			byte[] tmpBuff;
			// In JSON mode the body is boundary, compressed metadata, boundary, then audio, with
			// no part headers.
			tmpBuff = (CRLF + BOUNDARY + CRLF).getBytes();

			baos.append(tmpBuff, 0, tmpBuff.length);
			baos.append(data, 0, data.length);
			baos.append(tmpBuff, 0, tmpBuff.length);
			if (packet.data != null)
				baos.append(packet.data, 0, packet.data.length);

		}
		// The closing delimiter is the boundary with "--" appended. BOUNDARY is "--" plus the
		// boundary named in the Content-Type header, as multipart requires.
		String lastBoundary = CRLF + BOUNDARY + "--" + CRLF;
		byte[] tmpBuff = lastBoundary.getBytes();
		baos.append(tmpBuff, 0, tmpBuff.length);

		ArrayList fields = new ArrayList();
		fields.add(String.valueOf(idx));
		fields.add(String.valueOf(baos.length()));
		fields.add(cnn);
		fields.add(TextUtils.isEmpty( params.sessionTag) ? "0" : "1");
		fields.add(this.params.endMode == 1 ? "1" : "0");

		try {
			URL url = new URL(server);
			connection = (HttpURLConnection)url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.addRequestProperty("Accept-Encoding", "gzip");
			connection.setConnectTimeout(20 * 1000);// 20 secs to connect
			connection.setReadTimeout(400 * 1000);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=--BD**VR++LIB");

			// Checked again just before connecting so an upload started before finish does not
			// open a connection.
			if (stopped) {
				return -1001;
			}
			long t1, t2, t3, t4;
			t1 = System.currentTimeMillis();
			connection.connect();// 代码阻塞

			t2 = System.currentTimeMillis();
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(baos.toByteArray());
			out.flush();
			out.close();

			int code = connection.getResponseCode();

			t3 = System.currentTimeMillis();

			ClientLog.info(TAG, "code:" + code);

			if (code == HttpURLConnection.HTTP_OK) {
				String encoding = connection.getHeaderField("Content-Encoding");
				boolean gzip = false;
				if (encoding != null && encoding.toLowerCase().contains("gzip")) {
					gzip = true;
					ClientLog.info(TAG, "gzip found");
				}

				InputStream is = connection.getInputStream();

				// Buffering the whole body makes available() below report the full byte count for
				// the profiling fields.
				if (this.profiling) {
					byte[] bytes = new byte[1024];
					ByteArrayOutputStream ms = new ByteArrayOutputStream();
					int read = 0;
					while ((read = is.read(bytes)) > 0) {
						ms.write(bytes, 0, read);
					}
					bytes = ms.toByteArray();
					ms.close();
					is.close();
					is = new ByteArrayInputStream(bytes);
				}
				int before = is.available();
				if (gzip) {
					is = new GZIPInputStream(is);
				}

				t4 = System.currentTimeMillis();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String str;
				StringBuilder sb2 = new StringBuilder();
				while ((str = br.readLine()) != null) {
					sb2.append(str);
				}
				long t5 = System.currentTimeMillis();
				if (debugEnabled) {
					ClientLog.debug(TAG, "conn: " + (t2 - t1) + "  Resp: " + (t3 - t2) + "  Strm: " + (t4 - t3)
							+ "  ToStr: " + (t5 - t4) + "  length:" + sb2.length() + " gzip:" + gzip);

				}
				is.close();
				br.close();
				String json = sb2.toString();

				// Stays -1002 if the reply JSON cannot be parsed.
				int result = -1002;
				if (this.profiling) {
					fields.add(String.valueOf(t2 - t1));
					fields.add(String.valueOf(t3 - t2));
					fields.add(String.valueOf(t4 - t3));
					fields.add(String.valueOf(before));
				}

				ClientLog.debug(TAG, json);

				if (sendMode == 0) {
					try {
						JSONObject end = new JSONObject(json);
						JSONObject result1 = null;
						result1 = end.getJSONObject("result");
						result = result1.optInt("err_no", -3002);
						corpusNo = result1.optLong("corpus_no");
						String resultText = result1.optString("error");
						int index_number_from_server = result1.optInt("idx", idx);
						if (debugEnabled) {
							Log2.info(TAG, "idx:" + idx + "|result:" + resultText);

						}
						// Server error numbers at or below -10000 are counted as success.
						if (result <= -10000)
							result = 0;
						// Only a successful reply to a final packet replaces the stored content,
						// so contentResults holds at most one entry.
						if (result == 0 && index_number_from_server < 0) {
							JSONObject content = end.optJSONObject("content");
							contentResults.clear();
							if (content != null) {
								contentResults.add(content.toString());
							}

						}
					} catch (JSONException e) {

						e.printStackTrace();
					}

				} else {
					JSONObject end;
					try {
						end = new JSONObject(json);

						if (debugEnabled) {
							Log2.info(TAG, "json: " + json);
							Log2.info(TAG, end.toString());

						}
						// A reply without "idxs" carries only an error number; otherwise the sn
						// and index list are handed to the result collector, which gives the
						// result.
						if (!end.has("idxs")) {
							JSONObject result1 = end.getJSONObject("result");
							result = result1.optInt("err_no", -1002);
						} else {
							vtln = end.optInt("vtln", -1);
							String sn = end.getString("sn");
							JSONArray rIds = end.getJSONArray("idxs");

							result = resultHandler.parseResult(sn, rIds);

						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

				return result;

			} else {
				// !=200

				return code;

			}

		} catch (MalformedURLException e) {
			if (profiling) {
				fields.add(e.getClass().getCanonicalName());
				fields.add(e.getMessage());
			}
			e.printStackTrace();
			// Connection and stream failures all map to -1001, which the handler passes on
			// unchanged as a negative code.
			return -1001;

		} catch (IOException e) {
			if (profiling) {
				fields.add(e.getClass().getCanonicalName());
				fields.add(e.getMessage());
			}
			e.printStackTrace();
			return -1001;

		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Returns the last stored content reply and corpus number from the JSON mode.
	 */
	@Override
	public final RecordData getSession () {

		ArrayList results = globalKeys;
		RecordData sd = new RecordData();
		sd.data = contentResults;
		sd.corpusNo = "" + corpusNo;
		return sd;
	}

	@Override
	public final void processAudio (byte[] bytes, boolean uevent, boolean end) {
		if (stopped)
			return;

		// Routing: plain audio goes to what=1, the end of the stream to what=4, and an utterance
		// boundary to what=3; end takes priority when both flags are set.
		if (!end && !uevent) // realtime(data stream,without vad)
			handler2.obtainMessage(1, bytes).sendToTarget();
		else if (end) {
			handler2.obtainMessage(4, bytes).sendToTarget();
		} else if (uevent) {
			handler2.obtainMessage(3, bytes).sendToTarget();
		}

	}

	/**
	 * A second call is ignored. Setting stopped first makes sendPacketAsync and running send
	 * threads stop before the handler processes what=5.
	 */
	@Override
	public final void finish () {

		if (stopped)
			return;
		stopped = true;
		handler2.obtainMessage(5).sendToTarget();

	}

	@Override
	final int getType () {
		return vtln;
	}

	/**
	 * Returns null in mode 0; other modes return what the result collector has gathered.
	 */
	@Override
	final List getExtraFields () {
		if (sendMode == 0)
			return null;

		return resultHandler.collectResults();
	}

	@Override
	public final void reset () {
		// post whatever is still buffered as the final packet
		handler2.obtainMessage(4, null).sendToTarget();

	}

}
