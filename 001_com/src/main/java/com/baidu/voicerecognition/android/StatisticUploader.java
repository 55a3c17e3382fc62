/*
 * Uploads collected usage data on a schedule. uploadIfDue moves the write file to the post file
 * when it exceeds a size limit, or when the upload interval has passed and it holds data, and then
 * posts the post file from a background thread. The post file is deleted only after a successful
 * post, so a failed upload is retried on a later call. One shared instance takes its limits and
 * URL from SpeechParameters.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.codec.Base64;
import com.baidu.android.common.log.Log2;
import com.baidu.android.bbalbs.common.util.Util;
import com.baidu.android.speech.SpeechConstants;
import com.baidu.android.speech.SpeechParameters;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

final class StatisticUploader
{

	/**
	 * WRITE_FILE_NAME is the file measured and rotated, and POST_FILE_NAME is the one sent.
	 */
	private static final String POST_FILE_NAME = Util.toMd5(
			"fileForPost".getBytes(), false);

	private static final String WRITE_FILE_NAME = Util.toMd5("fileForWrite"
			.getBytes(), false);

	private static final boolean DEBUG = SpeechParameters.getInstance()
			.isDebugable();

	private String userDataUrl;

	private int bufferSize = 4096;

	private int uploadIntervalMs = 0x5265c00;

	private int product = 1;
	private static StatisticUploader instance;

	public final void setProduct(int product)
	{
		this.product = product;
	}

	public final void setUserDataUrl(String url)
	{
		userDataUrl = url;
	}

	/**
	 * The SpeechParameters values replace the field initializers.
	 */
	private StatisticUploader()
	{
		SpeechParameters parameters = SpeechParameters.getInstance();
		bufferSize = parameters.getUserDataMaxSize();
		uploadIntervalMs = parameters.getUserDataTimeout();
		userDataUrl = parameters.getUserDataUrl();
	}

	public static StatisticUploader getInstance()
	{
		if (instance == null)
			instance = new StatisticUploader();
		return instance;
	}

	public final void uploadIfDue(Context context)
	{
		long currentTimeMillis = System.currentTimeMillis();
		// A missing timestamp defaults to the current time, which makes the elapsed time 0, so
		// only the size limit can trigger rotation.
		long timestamp = Long.parseLong(SettingsStore.getString2(context,
				SpeechConstants.KEY_TIMESTAMP, (new StringBuilder())
						.append(currentTimeMillis).toString()));

		long size = Base64FileOperator.getFileSize(context, WRITE_FILE_NAME);

		if (DEBUG)
			Log2.debug("StatisticProcessor", (new StringBuilder("file size"))
					.append(size).toString());

		// For example, with a 4096 limit a 5000-byte file rotates at once, while a 100-byte file
		// waits for the interval.
		if (size > bufferSize
				|| (currentTimeMillis - timestamp >= (long) uploadIntervalMs && size > 0L))
		{
			// Deleting a leftover post file first frees its name for the rename.
			Base64FileOperator.deleteFile(context, POST_FILE_NAME);
			Base64FileOperator.renameFile(context, WRITE_FILE_NAME,
					POST_FILE_NAME);
			uploadInBackground(context);
		}
		else
		{
			// No rotation is due, so a post file left by a failed upload is retried.
			if (Base64FileOperator.fileExists(context, POST_FILE_NAME))
				uploadInBackground(context);
		}
	}

	private void uploadInBackground(final Context context)
	{
		Runnable runnable = new Runnable()
		{

			public final void run()
			{
				// The class lock makes upload threads run one at a time, so the read, post and
				// delete steps of different uploads do not interleave.
				synchronized (StatisticUploader.class)
				{
					try
					{
						String userData = Base64FileOperator.readFile(context,
								POST_FILE_NAME);
						if (TextUtils.isEmpty(userData))
						{
							return;
						}

						if (DEBUG)
						{
							Log2.info("StatisticProcessor",
									(new StringBuilder(
											"should up load user data, perparing:"))
											.append(userData).toString());
						}
						// The text is gzip-compressed, and its first two bytes, the gzip
						// identification bytes, are overwritten with fixed values before Base64
						// encoding.
						byte gzi[] = CsvLogWriter.gzipCompress(userData
								.getBytes("utf-8"));
						gzi[0] = -123;
						gzi[1] = -117;
						String value2 = Base64.encode(gzi, "utf-8");

						// Removes every whitespace character, so the encoded text is sent as one
						// unbroken line.
						Pattern p = Pattern.compile("\\s*|\t|\r|\n");
						Matcher m = p.matcher(value2);
						String after = m.replaceAll("");

						if (DEBUG)
						{
							Log2.info("StatisticProcessor", after);
						}

						byte value3[] = after.getBytes("utf-8");
						// The file is deleted only if the post succeeded and the file still holds
						// the sent text; a file replaced meanwhile is kept for the next upload.
						if (postUserData(value3, context) && userData.equals(
								Base64FileOperator.readFile(context, POST_FILE_NAME)))
						{
							Base64FileOperator.deleteFile(context,
									POST_FILE_NAME);
						}

					}
					catch (UnsupportedEncodingException e)
					{
						if (DEBUG)
							Log2.error("StatisticProcessor", e.toString());
					}
				}
			}

		};

		Thread thread = new Thread(runnable);
		thread.setName("PostStatisticThread");
		thread.start();
	}

	/**
	 * Builds a multipart/form-data body by hand with identity, product and protocol fields and a
	 * content part holding the encoded data. It posts the body to userDataUrl and returns true
	 * only for HTTP 200. Other statuses and protocol or I/O errors give false.
	 */
	private boolean postUserData(byte statistics[], Context context)
	{
		String url = userDataUrl;
		if (DEBUG)
			Log2.debug("StatisticProcessor", (new StringBuilder(
					"user data url:    ")).append(url).toString());
		int timeOut = 30000;

		// Sent as the identity field.
		String language = com.baidu.android.a.d.a.c(context);
		HttpEntity entity = null;

		ByteArrayBuffer bArray = new ByteArrayBuffer(4096 * 2);
		bArray.clear();

		StringBuilder sb_http_post_data = new StringBuilder();
		Formatter formatter_http_post_data = new Formatter(sb_http_post_data,
				Locale.US);

		// Each part opens with CRLF, "--" and the boundary declared in the content type, as
		// multipart requires. The closing delimiter adds a trailing "--".
		formatter_http_post_data
				.format(
						"\r\n----BD**VR++LIB\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s",
						"identity", language);

		formatter_http_post_data
				.format(
						"\r\n----BD**VR++LIB\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s",
						"product", Integer.valueOf(product));

		formatter_http_post_data
				.format(
						"\r\n----BD**VR++LIB\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s",
						"protocol", Integer.valueOf(200));
		sb_http_post_data
				.append("\r\n----BD**VR++LIB\r\nContent-Disposition: form-data; name=\"content\"; Content-Type: audio/x-wav\r\n\r\n");

		byte[] bMsg = sb_http_post_data.toString().getBytes();
		bArray.append(bMsg, 0, bMsg.length);

		if (null != statistics)
		{
			bArray.append(statistics, 0, statistics.length);
		}
		String footerMsg = "\r\n----BD**VR++LIB--\r\n";

		byte[] bMsgEnd = footerMsg.getBytes();
		bArray.append(bMsgEnd, 0, bMsgEnd.length);
		if (DEBUG)
			Log2.debug("StatisticProcessor", new String(bArray.toByteArray()));

		entity = new ByteArrayEntity(bArray.toByteArray());

		((ByteArrayEntity) entity)
				.setContentType("multipart/form-data; boundary=--BD**VR++LIB");

		int totalLen = (int) entity.getContentLength();

		com.baidu.android.common.net.BaseHttpClient httpClient = new com.baidu.android.common.net.BaseHttpClient(
				context, new com.baidu.android.common.net.ConnectManager(context));

		// Allows up to 30 seconds to connect and 60 seconds per socket read.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				timeOut);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeOut * 2);

		if (DEBUG)
		{
			Log2.info("StatisticProcessor",
					(new StringBuilder("statisticSize:")).append(
							statistics.length).append("|timeout:").append(
							timeOut).append("ms|totalsize:").append(totalLen)
							.toString());
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);

		try
		{
			HttpResponse response = httpClient.execute(post);
			int status = response.getStatusLine().getStatusCode();
			if (status == 200)
			{
				HttpEntity httpEntity = response.getEntity();
				String result = EntityUtils.toString(httpEntity, "utf-8");

				if (DEBUG)
				{
					Log2.info("StatisticProcessor", (new StringBuilder(
							"serverreturn")).append(result).toString());
				}
				return true;
			}

			if (DEBUG)
				Log2.warn("StatisticProcessor", (new StringBuilder("statusCode:"))
						.append(status).toString());
			return false;

		}
		catch (ClientProtocolException e)
		{
			if (DEBUG)
				Log2.debug("StatisticProcessor", "ClientProtocolException", e);
		}
		catch (IOException e)
		{
			if (DEBUG)
				Log2.debug("StatisticProcessor", "IOException", e);
		}
		finally
		{
			// Runs on every path, including the returns inside the try block.
			httpClient.close();
		}
		return false;
	}
}
