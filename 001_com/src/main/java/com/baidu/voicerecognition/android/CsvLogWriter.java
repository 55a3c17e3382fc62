/*
 * Appends comma-separated records to a text file through a writer in the given charset, and offers
 * a static in-memory gzip helper. Writes and close() are synchronized on the instance so records
 * from several threads do not interleave.
 */
package com.baidu.voicerecognition.android;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class CsvLogWriter
{
    private OutputStreamWriter writer;

    public CsvLogWriter(String path, boolean append, String charSet)
        throws FileNotFoundException, UnsupportedEncodingException
    {
        writer = new OutputStreamWriter(new FileOutputStream(path, append), charSet);
    }

    /**
     * Commas inside a value become '-', and every value is followed by a comma. For example,
     * {"a,b", "c"} becomes "a-b,c," plus CRLF. The writer is flushed after each record.
     */
    public final void writeRecord(String values[])
        throws IOException
    {
        if (writer == null)
        {
            return;
        }
        String record = "";
        String as[] = values;
        int i = as.length;
        for (int j = 0; j < i; j++)
        {
            String value = as[j];
            value = value.replace(',', '-');
            record += (new StringBuilder()).append(value.replace(',', '-')).append(",").toString();
        }

        synchronized (this)
        {
            writer.write((new StringBuilder()).append(record).append("\r\n").toString());
            writer.flush();
        }
    }

    public final void close()
        throws IOException
    {
        if (writer == null)
        {
            return;
        }
        synchronized (this)
        {
            // Appends one more CRLF before closing, which leaves an empty final line.
            writer.write("\r\n");
            writer.close();
        }
    }

    /**
     * Returns the gzip bytes of the whole input, or null if any exception occurs.
     */
    public static byte[] gzipCompress(byte input[])
    {
        byte output[] = null;
        try
        {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);
            gzipOut.write(input);
            gzipOut.finish();
            gzipOut.close();
            output = byteOut.toByteArray();
            byteOut.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return output;
    }
}
