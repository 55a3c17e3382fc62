/*
 * X509 trust manager that hands client and server certificate checks to the platform's default
 * trust manager. A new default manager is looked up from the system key store on each check.
 */
package com.baidu.android.pay.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllCertsManager implements X509TrustManager {
	final EbpaySSLSocketFactory factory;

	TrustAllCertsManager(EbpaySSLSocketFactory factory) {
		this.factory = factory;
	}

	// certificates are verified by the platform's default trust manager
	private static X509TrustManager systemTrustManager() throws CertificateException {
		try {
			// Passing a null KeyStore to init loads the system's installed CA certificates, and
			// the first X509TrustManager found is used. Security errors are wrapped in
			// CertificateException so callers see the same exception type as a failed check.
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("no default X509TrustManager");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		// Any CertificateException from the platform check propagates to the caller, which rejects
		// the client chain.
		systemTrustManager().checkClientTrusted(arg0, arg1);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
		// Same delegation for server chains; a failed check makes the caller reject the server
		// chain.
		systemTrustManager().checkServerTrusted(arg0, arg1);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

}
