package com.baidu.android.account.util;

import android.content.Context;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP client of the cache downloader (httpclient 4.5) with the given user agent. https goes
 * through the platform's default TLS socket factory, which checks the certificate and the host
 * name; httpclient's own SSLConnectionSocketFactory is not used because the platform's older
 * org.apache.http.conn.ssl classes stand in its way.
 */
public final class EbpayHttpClient {

    private final CloseableHttpClient mClient;

    private EbpayHttpClient(String userAgent) {
        mClient = HttpClients.custom().setUserAgent(userAgent).setConnectionManager(
                new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory()).build()))
                .build();
    }

    public static EbpayHttpClient newInstance(String userAgent, Context context) {
        return new EbpayHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            LogUtil.w("PayCache", "close: " + e);
        }
    }

    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                InetSocketAddress remoteAddress, InetSocketAddress localAddress, HttpContext context)
                throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters params = ssl.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            ssl.startHandshake();
            return ssl;
        }
    }
}
