package jp.co.vellato.android.extension.net;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;

/**
 * どんなサーバー証明書も信頼する SSLSocketFactory。自己署名の証明書のサーバーにつなぐときに使う。
 * 通信は暗号化されるが相手の確認はしない。
 */
public class SSLTrustManager extends SSLSocketFactory {

	public SSLTrustManager(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(TLS, null, null, truststore, null, new TrustStrategy() {
			@Override
			public boolean isTrusted(X509Certificate[] chain, String authType) {
				return true;
			}
		}, ALLOW_ALL_HOSTNAME_VERIFIER);
	}
}
