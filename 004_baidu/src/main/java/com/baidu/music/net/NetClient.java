package com.baidu.music.net;

import android.content.Context;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/** Streams a resource of the given content type ("image", ...) from a URL. */
public final class NetClient {

    private NetClient() {
    }

    /** The body stream of a 200 answer whose Content-Type starts with type; MIMEException for another type. */
    public static InputStream getStreamFromUrl(Context context, String url, String type)
            throws MIMEException, IOException {
        final HttpClient client = HttpHelper.createHttpClient();
        HttpResponse response;
        try {
            response = client.execute(new HttpGet(url));
        } catch (IOException e) {
            client.getConnectionManager().shutdown();
            throw e;
        }
        HttpEntity entity = response.getEntity();
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
            client.getConnectionManager().shutdown();
            throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
        }
        String contentType = entity.getContentType() == null ? "" : entity.getContentType().getValue();
        if (type != null && !contentType.startsWith(type)) {
            entity.getContent().close();
            client.getConnectionManager().shutdown();
            throw new MIMEException(contentType + " is not " + type + ": " + url);
        }
        return new FilterInputStream(entity.getContent()) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        };
    }
}
