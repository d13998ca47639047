package jp.co.vellato.android.extension.graphics;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * アニメーション生成のユーティリティ
 */
public class AnimUtil {

	/**
	 * 透明度を変えるアニメーションを作る。終了後も最後の透明度を保つ。
	 *
	 * @param durationMillis 時間 (ミリ秒)
	 * @param fromAlpha 開始時の透明度 (1 = 不透明)
	 * @param toAlpha 終了時の透明度 (0 = 透明)
	 * @return アニメーション
	 */
	public static Animation createAlphaAnimation(long durationMillis, float fromAlpha, float toAlpha) {
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(durationMillis);
		// Without fill-after, the view would jump back to its own alpha at the end. The view's
		// alpha property itself never changes.
		anim.setFillAfter(true);
		return anim;
	}
}
