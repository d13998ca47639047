/*
 * Immutable multipart field: a key, a type, and a value that the type marks as either literal text
 * or a file path.
 */
package jp.co.vellato.android.extension.net;

/**
 * マルチパートの1パート。type が string なら value はそのまま送る文字列、それ以外は送るファイルのパス。
 */
public class MultiPartParams {
	private final String key;
	private final String value;
	private final ParamType type;

	public MultiPartParams(String key, String value, ParamType type) {
		this.key = key;
		this.value = value;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public ParamType getType() {
		return type;
	}
}
