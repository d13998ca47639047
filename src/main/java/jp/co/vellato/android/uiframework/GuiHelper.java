/*
 * Builds small UI pieces for one Activity: toasts, alert and progress dialogs, state-aware button
 * images and plain background views. It also converts dip to pixels and controls focus and
 * keep-screen-on. Each method reads the stored activity when called. Dialog factories return
 * dialogs that are not yet shown, so the caller decides when to show them.
 */
package jp.co.vellato.android.uiframework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Activityに紐づくGUI操作(トースト、ダイアログ、ボタン用View生成など)をまとめたヘルパー
 * 
 * フィールド初期化子から生成されることがあるため、コンストラクタではActivityに触れない
 */
public class GuiHelper {
	private final Activity mActivity;

	public GuiHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * トーストを表示する. ワーカースレッドからも呼べる(UIスレッドに投げる)
	 */
	public void raiseToast(final String message) {
		// Runs at once when called on the UI thread; from other threads it is queued there.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * OKボタンだけのダイアログを生成する. 閉じたときにlistenerが呼ばれる(nullなら何もしない)
	 */
	public AlertDialog createSimpleAlertDialogWithCallback(String title, String message,
			DialogInterface.OnDismissListener listener) {
		// The OK button has no listener and simply dismisses. Dismissal by OK, the back key or
		// code all fire the dismiss listener.
		AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.setOnDismissListener(listener);
		return dialog;
	}

	/**
	 * 確認ダイアログを生成する. positiveTextのボタンでlistenerが呼ばれ、キャンセルでは何もせず閉じる
	 */
	public AlertDialog createAlertDialog(String title, String message,
			DialogInterface.OnClickListener listener, String positiveText) {
		// Returns the dialog unshown, and the cancel button only closes it.
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, listener)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * くるくる回るプログレスだけのダイアログ(キャンセル不可)を生成する
	 */
	public Dialog createCustomProgressDialog() {
		return createCustomProgressDialog(null, false);
	}

	/**
	 * くるくる回るプログレスだけのダイアログを生成する
	 * 
	 * @param listener 閉じたときに呼ばれる(null可)
	 * @param cancelable バックキーで閉じられるか
	 */
	public Dialog createCustomProgressDialog(DialogInterface.OnDismissListener listener,
			boolean cancelable) {
		Dialog dialog = new Dialog(mActivity);
		// Must come before setContentView, since Android refuses window features requested after
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(mActivity));
		// A transparent window background leaves only the spinner visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(cancelable);
		// Touching outside never closes the dialog, even when cancelable is true.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(listener);
		return dialog;
	}

	/**
	 * ImageViewに表示している画像をBitmapで取り出す. 画像が無ければnull
	 */
	public Bitmap saveBitmapFromImageView(ImageView imageView) {
		Drawable d = imageView.getDrawable();
		// The drawable's own bitmap is returned directly, with no new bitmap made.
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		// Drawables with no intrinsic size, such as a plain color, give null.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		// Any other drawable is drawn into a new ARGB_8888 bitmap of its intrinsic size. For
		// example, a 100×50 drawable uses about 20,000 bytes.
		Bitmap bm = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		d.draw(canvas);
		return bm;
	}

	/**
	 * 押下/選択/通常の背景を持つボタン用ImageViewを生成する(0の状態は画像なし)
	 */
	public ImageView createImageView(int pressedRes, int selectedRes, int normalRes) {
		return createImageView(pressedRes, selectedRes, normalRes, 0);
	}

	/**
	 * 押下/選択/通常の背景とアイコンを持つボタン用ImageViewを生成する(0は画像なし)
	 */
	public ImageView createImageView(int pressedRes, int selectedRes, int normalRes, int iconRes) {
		// A StateListDrawable picks the first matching entry in the order added, so pressed beats
		// selected. The empty state set, added last, matches everything else; added first, it
		// would hide the others.
		StateListDrawable bg = new StateListDrawable();
		if (pressedRes != 0) {
			bg.addState(new int[] { android.R.attr.state_pressed },
					mActivity.getResources().getDrawable(pressedRes));
		}
		if (selectedRes != 0) {
			bg.addState(new int[] { android.R.attr.state_selected },
					mActivity.getResources().getDrawable(selectedRes));
		}
		if (normalRes != 0) {
			bg.addState(new int[0], mActivity.getResources().getDrawable(normalRes));
		}
		ImageView v = new ImageView(mActivity);
		v.setBackgroundDrawable(bg);
		// Scales the icon down to fit the view, never up.
		v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (iconRes != 0) {
			v.setImageResource(iconRes);
		}
		return v;
	}

	/**
	 * 背景だけのViewを生成する(ツールバーの空き枠など)
	 */
	public View createView(int bgRes) {
		View v = new View(mActivity);
		v.setBackgroundResource(bgRes);
		return v;
	}

	/**
	 * dipをこのActivityの画面のピクセルに換算する
	 */
	public int convertDipToPixcel(int dip) {
		return getPixelFromDip(mActivity, dip);
	}

	/**
	 * dipをcontextの画面のピクセルに換算する
	 */
	public static int getPixelFromDip(Context context, int dip) {
		// Multiplies by density and adds 0.5 to round. For example, 7 dip at density 1.5 gives
		// 10.5 + 0.5 = 11 pixels. Negative input truncates toward zero instead.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Viewを強制的にフォーカスさせる(入力欄からフォーカスを外すときなど)
	 */
	public void forceSetFocus(View view) {
		// In touch mode, requestFocus is refused unless the view is focusable in touch mode, so
		// both flags are set first.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	/**
	 * この画面を表示している間、画面を消灯させないか
	 */
	public void setBackLightAlwaysOn(boolean alwaysOn) {
		if (alwaysOn) {
			// The flag lasts while this window is visible; clearing it restores the normal screen
			// timeout.
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
