/*
 * Apache HttpClient socket factory using TLS with browser-compatible host name checks.
 */
package jp.co.vellato.android.extension.net;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * サーバー証明書を端末標準の信頼ストアで、ホスト名を証明書の名前で確かめる SSLSocketFactory。
 * truststore は使わない。
 */
public class SSLTrustManager extends SSLSocketFactory {

	public SSLTrustManager(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		// Null key and trust stores make the parent use no client key and the platform's default
		// trust. Browser-compatible checks let a wildcard match subdomains at any depth.
		super(TLS, null, null, null, null, null, BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}
}
