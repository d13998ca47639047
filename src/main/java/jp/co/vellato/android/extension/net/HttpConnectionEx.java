package jp.co.vellato.android.extension.net;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 *
 * <h1>概要</h1> Httpのさまざまな接続方法をサポートしたクラスです。GETやPOSTリクエストだけではなく、REST-API
 * の対応や、マルチパートの送信機能も提供します。<br>
 * 接続には主にapacheコネクションを使うのが一般的なので、このクラスでは org.apache.http に依存したライブラリの作りとなっています。
 *
 *
 */
public interface HttpConnectionEx {

	/**
	 * APIの実装のバージョンを示したフラグです
	 *
	 */
	public enum HttpExVersion{

		/** Androidの2系バージョン */
		VER_2x,
		/** Androidの4系バージョン */
		VER_4x;
	}

	/**
	 * HTTPの標準のGETリクエストを送る
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public String getRequest(String url) throws IOException;

	/**
	 * HTTPの標準のGETリクエストを送る、ヘッダー付き
	 * @param url リクエストするURI
	 * @param headers リクエストにつけるヘッダー
	 * @return
	 * @throws IOException
	 */
	public String getRequest(String url, Map<String, String> headers) throws IOException;

	/**
	 * HTTPの標準のGETリクエストを送る。ヘッダー付き、文字コードを指定できるMethod
	 * @param url リクエストするURI
	 * @param headers リクエストにつけるヘッダー
	 * @param encord 接続先のキャラクター セット
	 * @return
	 * @throws IOException
	 */
	public String getRequest(String url, Map<String, String> headers, String encord) throws IOException;

	/**
	 *
	 * byte単位の応答を受けるGET方式。バイナリファイルをダウンロードするようなケース。
	 *
	 * @param url
	 * @param headers
	 * @return
	 */
	public byte[] getByteRequest(String url, Map<String, String> headers)
			throws IOException;

	/**
	 * POSTでリクエストを送信。文字コードはUTF-8
	 * @param url
	 * @param params リクエストつけるパラメータ
	 * @return
	 * @throws IOException
	 */
	public String postRequest(String url, Map<String, String> params)
			throws IOException;

	/**
	 * POSTでリクエストを送信
	 * @param url
	 * @param params リクエストつけるパラメータ
	 * @param headers リクエストにつけるヘッダー
	 * @param encd リクエストの文字コード
	 * @return
	 * @throws IOException
	 */
	public String postRequest(String url, Map<String, String> params,
			Map<String, String> headers, String encd) throws IOException;

	/**
	 * マルチパートでリクエストを送信<br>
	 * タイプをFILEまでに限らずSTRINGもサポートしています<br>
	 *
	 * @param url
	 * @param params
	 * @param headers
	 * @param encd
	 * @return
	 * @throws IOException
	 */
	public String postMultiPart(String url, List<MultiPartParams> params,
			Map<String, String> headers, String encd) throws IOException;

	/**
	 * HTTPSの接続を SSLTrustManager で行うかを設定するメソッド。
	 * 証明書は端末標準の信頼ストアで、ホスト名は証明書の名前で確かめられます
	 * @param value true: 有効 false: 無効
	 *
	 */
	public void setAcceptAllSSL(boolean value);

	/**
	 * 最後に発行されたリクエストの応答コードが返される<br>
	 * リクエストが成功した場合は 200が返される、エラーの場合は401や403等のコードが返されます。
	 * @return
	 */
	public int getLastStatusCode();

}
