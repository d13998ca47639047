/*
 * Kinds of multipart part; only string keeps its value as text.
 */
package jp.co.vellato.android.extension.net;

/**
 * マルチパートで送るパラメータの種類。string 以外は値がファイルのパス。
 */
public enum ParamType {
	string, image, audio, video
}
