/*
 * Factory methods for HttpConnectionEx, and each of them returns a new HttpApacheClientImpl. The
 * version flag is this class's own HttpExVersion, a separate type from the enum of the same name
 * in HttpConnectionEx. In the shown code neither the flag nor the derived OS number changes the
 * class returned.
 */
package jp.co.vellato.android.extension.net;

import android.os.Build;

import com.minenia.voisnapcamera_android.VoisnapApplication;

/**
 * Http通信の実装を生成する。
 *
 */
public class HttpDefaultConnection {

	/**
	 * 実装のバージョンを示したフラグです
	 */
	public enum HttpExVersion {
		VER_2x,
		VER_4x
	}

	public static HttpConnectionEx createHttpConnection() {
		/* Android OS のバージョン */
		int osVersion = 0;

		try {
			// Release "2.2" gives 22 and "4.0" gives 40; "4.0.3" is not a float, so the number
			// stays 0.
			osVersion = (int) (Float.parseFloat(Build.VERSION.RELEASE) * 10);
		} catch (NumberFormatException e) {
			VoisnapApplication.log("There is no OS version infomation, so use apache HttpClient");
		}

		if (osVersion <= 22){
			return new HttpApacheClientImpl();
		}else {
			return new HttpApacheClientImpl();
		}
	}

	/**
	 * 使用するHttp接続の実装を固定します。
	 * @param version Http通信のベース
	 * @return
	 */
	public static HttpConnectionEx createHttpConnection(HttpExVersion version) {
		return version == HttpExVersion.VER_2x ? new HttpApacheClientImpl() : new HttpApacheClientImpl();
	}

	/**
	 * 使用するHttp接続の実装を固定します。
	 * @param version Http通信のベース
	 * @param scheme 接続のスキーマ
	 * @param httpPort Httpの場合のポート番号
	 * @param sslPort HTTPSの接続の場合のポート番号
	 * @return 生成したHttp接続
	 */
	public static HttpConnectionEx createHttpConnection(HttpExVersion version, String scheme, int httpPort, int sslPort) {
		return version == HttpExVersion.VER_2x ? new HttpApacheClientImpl(scheme, httpPort, sslPort) : new HttpApacheClientImpl(scheme, httpPort, sslPort);
	}

}
