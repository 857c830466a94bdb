/*
 * Watches one directory and passes a settled file name to a listener. A CREATE of a non-hidden
 * name waits one second on a main-thread handler, and each later CREATE or CLOSE_WRITE removes
 * that wait, so only the last name is reported. A CLOSE_WRITE of a non-hidden name reports at
 * once, and MOVED_TO replaces a stored name and restarts the wait. Event handling and dispatch are
 * synchronized on the observer, and dispatch clears the stored name, so each stored name is
 * reported at most once.
 */
package com.solrodor.android;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class CCFileObserver extends FileObserver {

	/** 最后一次收到的文件的改变以后的延时，在这个时间期间，所有的文件改变都视为同一个改变 */
	private static final long DELAY_TIME = TimeUnit.SECONDS.toMillis(1);
	private static final String LOGTAG = "Unity";

	private Runnable mDelayRun;
	private Handler mMainHandler;
	private String mFileName;
	private String mFilePath;
	private CCFileObserverListener mListener;

	/**
	 * Clears mFileName before notifying, so each name is reported once. With no listener, the name
	 * is kept. Synchronized with onEvent, which runs on the observer thread; a name that is
	 * already reported is not reported again as null.
	 */
	private synchronized void onDispatchMessage() {
		if (mListener != null && mFileName != null) {
			String fileName = mFileName;
			mFileName = null;
			mListener.onChange(fileName);
		}
	}

	public CCFileObserver(String path) {
		super(path);
		mFilePath = path;
		// Bound to the main looper, so delayed reports reach the listener on the main thread,
		// while a CLOSE_WRITE report runs on the thread that delivers events.
		mMainHandler = new Handler(Looper.getMainLooper());
		mDelayRun = new Runnable() {
			public void run() {
				// 延时一秒后锁定最后的文件名，并发送消息
				onDispatchMessage();
			}
		};
	}

	public String GetFilePath() {
		return mFilePath;
	}

	public synchronized void doStopObserver() {
		stopWatching();
		mMainHandler.removeCallbacks(mDelayRun);
		// Cleared so that after a later startWatching, a MOVED_TO is ignored until a CREATE or
		// CLOSE_WRITE stores a new name.
		mFileName = null;
	}

	@Override
	public synchronized void onEvent(int event, String path) {
		switch (event) {
			case FileObserver.MOVED_TO: {
				// Example: a CREATE of ".tmp" stores it without posting, then a MOVED_TO of
				// "shot.png" replaces it and posts the delayed report. With no stored name, as
				// after a dispatch, the move is ignored.
				if (mFileName != null && path != null && !mFileName.equals(path)) {
					mFileName = path;
					mMainHandler.removeCallbacks(mDelayRun);
					mMainHandler.postDelayed(mDelayRun, DELAY_TIME);
				}
			} break;
			case FileObserver.CLOSE_WRITE: {
				mFileName = path;
				mMainHandler.removeCallbacks(mDelayRun);
				if (mFileName != null && !mFileName.startsWith(".")) {
					onDispatchMessage(); // 触发一次回调
				}
			} break;
			case FileObserver.CREATE: {
				mFileName = path;
				mMainHandler.removeCallbacks(mDelayRun);
				if (mFileName != null && !mFileName.startsWith(".")) {
					mMainHandler.postDelayed(mDelayRun, DELAY_TIME);  // 发送延时消息，如果在DELAY_TIME的时间内接收到另一个改变，上一个消息将不执行
				}
			} break;
			case FileObserver.MOVED_FROM:{
				if( mFileName != null && path != null && mFileName.startsWith(".") && mFileName.equals(path)){
					// 以点开头的隐藏文件被移走，取消待发送的消息
					mMainHandler.removeCallbacks(mDelayRun);
				}
			}break;
		}
	}

	public void setChangeListener(CCFileObserverListener listener) {
		mListener = listener;
	}

	interface CCFileObserverListener {
		void onChange(String filename);
	}

}
