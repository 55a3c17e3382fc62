package com.baidu.music.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The HTTPS client of the OAuth requests. The certificate is checked against the system trust
 * store and the host name (by the JDK's TLS socket); one that fails throws an SSL exception.
 */
public final class SSLHttpClient extends DefaultHttpClient {

    private static SSLHttpClient sInstance;

    private SSLHttpClient() {
        super(new PoolingClientConnectionManager());
        getConnectionManager().getSchemeRegistry().register(new Scheme("https", 443, new TlsSocketFactory()));
    }

    public static synchronized SSLHttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new SSLHttpClient();
        }
        return sInstance;
    }

    /** TLS sockets of the default SSLContext that verify the server's host name. */
    private static final class TlsSocketFactory implements SchemeLayeredSocketFactory {

        private static javax.net.ssl.SSLSocketFactory factory() throws IOException {
            try {
                return SSLContext.getDefault().getSocketFactory();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        }

        @Override
        public Socket createSocket(HttpParams params) throws IOException {
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local,
                HttpParams params) throws IOException {
            Socket s = socket != null ? socket : new Socket();
            if (local != null) {
                s.bind(local);
            }
            s.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            s.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            return createLayeredSocket(s, remote.getHostName(), remote.getPort(), params);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
                throws IOException {
            SSLSocket ssl = (SSLSocket) factory().createSocket(socket, target, port, true);
            SSLParameters p = ssl.getSSLParameters();
            p.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(p);
            ssl.startHandshake();
            return ssl;
        }

        @Override
        public boolean isSecure(Socket socket) {
            return socket instanceof SSLSocket;
        }
    }
}
