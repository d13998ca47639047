/*
 * Runs a Runnable repeatedly by sending a Handler a delayed message with a fixed what code; each
 * handled message posts the Runnable and schedules the next message mInterval ms later, until
 * stopService clears the flag and removes pending messages.
 */
package jp.co.vellato.android.extension.util;

import android.os.Handler;
import android.os.Message;

/**
 * 定期的に呼ばれるサービス処理です。<br>
 * スレッドを渡して処理をしてください。<br>
 * 
 */

public class IntervalHandler {

	private int mInterval = 0;
	private int mMessage;
	private boolean isRepeat = false;
	private Runnable mThread;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, and the
	 * Runnable runs there.
	 */
	private Handler mHandler = new Handler(){


		@Override
		public void handleMessage(Message msg) {

			if(isRepeat && mThread != null){
				mHandler.post(mThread);
				mHandler.sendMessageDelayed(obtainMessage(msg.what), mInterval);
			}
			
		}

	};
	

	/**
	 * コンストラクター<br>
	 * スレッドと実行間隔を渡します。<br>
	 * @param thread 定期的に実行するスレッド
	 * @param interval 実行間隔
	 * @param message Handlerにてだす no(int)
	 */
	public IntervalHandler(Runnable thread, int interval, int message){
		super();
		mInterval = interval;
		mMessage = message;
		
		mThread = thread;
		
	}
	
	/**
	 * 生成後に間隔を変更したい場合などに利用します。<br>
	 * @param interval
	 */
	public void setInterval(int interval){
		mInterval = interval;
	}
	
	/**
	 * 処理を開始します。<br>
	 * @param atFirst true:初回 即実行、false:実行間隔後に初回実行
	 */
	public void startService(boolean atFirst){
		
		// Each call starts its own message chain, so two calls without stopService in between run
		// the Runnable twice per interval.
		isRepeat = true;
		
		Message msg = new Message();
		msg.what = mMessage;
		
		if(atFirst){
			mHandler.sendMessage(msg);
		}
		else{
			mHandler.sendMessageDelayed(msg, mInterval);
		}
		
	}
	
	/**
	 * 処理を停止します。<br>
	 * 次回の定期イベントをおろすことによって周期をとめます。<br>
	 */
	public void stopService(){
		isRepeat = false;
		mHandler.removeMessages(mMessage);
	}
	
}
