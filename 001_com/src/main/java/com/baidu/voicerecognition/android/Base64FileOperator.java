/*
 * Static helpers for files in the application's private files directory, found with
 * Context.getFileStreamPath. readFile returns a file's Base64-decoded content as UTF-8 text; the
 * other helpers delete, rename, measure or test for a file. Every method treats a null or empty
 * name as absent and returns an empty string, 0 or false, or does nothing.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;

import com.baidu.android.common.codec.Base64;
import com.baidu.android.common.log.Log2;
import com.baidu.android.speech.SpeechParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class Base64FileOperator
{
	private static final boolean DEBUG = SpeechParameters.getInstance()
			.isDebugable();

	private Base64FileOperator()
	{
	}

	public static String readFile(Context context, String fileName)
	{
		if ((fileName == null) || (fileName.length() == 0))
		{
			return "";
		}

		// Reads are serialized on the class object; the other helpers do not take this lock.
		synchronized (Base64FileOperator.class)
		{

			File file = context.getFileStreamPath(fileName);

			if (!file.exists())
			{
				return "";
			}

			FileInputStream inputStream = null;
			try
			{
				inputStream = new FileInputStream(file);
				// The whole file goes into one array sized from its length and is then decoded
				// from Base64.
				byte[] b = new byte[(int) file.length()];
				inputStream.read(b);
				b = Base64.decode(b);
				return new String(b, "utf-8");
			}
			catch (FileNotFoundException e)
			{
				if (DEBUG)
					Log2.error("Base64FileOperator", e.toString());
				// A missing file and a read error both yield an empty string, the same as an empty
				// name.
				return "";
			}
			catch (IOException e)
			{
				if (DEBUG)
					Log2.error("Base64FileOperator", e.toString());
				return "";
			}
			finally
			{
				try
				{
					if (inputStream != null)
					{
						inputStream.close();
					}
				}
				catch (IOException e)
				{
					if (DEBUG)
					{
						Log2.error("Base64FileOperator", e.toString());
					}
				}
			}
		}
	}

	public static void deleteFile(Context context, String fileName)
	{
		if ((fileName == null) || (fileName.length() == 0))
		{
			return;
		}

		File file = context.getFileStreamPath(fileName);
		if (file.exists())
		{
			file.delete();
		}
		else
		{
			if (DEBUG)
				Log2.info("Base64FileOperator",
						" could not delete, file " + fileName + " not exist");
		}
	}

	public static long getFileSize(Context context, String fileName)
	{
		if ((fileName == null) || (fileName.length() == 0))
		{
			return 0;
		}

		// A missing file gives 0, the same as an empty file.
		File file = context.getFileStreamPath(fileName);
		long length = 0;
		if (file.exists())
		{
			length = file.length();
		}
		return length;

	}

	public static void renameFile(Context context, String from, String to)
	{
		if ((from == null) || (to == null) || (from.length() == 0)
				|| (to.length() == 0))
		{
			return;
		}

		// Does nothing when the source file is missing.
		File file = context.getFileStreamPath(from);
		if (file.exists())
		{
			file.renameTo(context.getFileStreamPath(to));
		}
	}

	public static boolean fileExists(Context context, String fileName)
	{
		if ((fileName == null) || (fileName.length() == 0))
		{
			return false;
		}

		File file = context.getFileStreamPath(fileName);
		return file.exists();
	}
}
