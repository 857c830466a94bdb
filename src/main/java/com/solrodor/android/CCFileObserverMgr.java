/*
 * Detects system screenshots. It picks a folder under DCIM, or else Pictures, whose name holds a
 * screenshot word, and watches it with CCFileObserver. For each reported name that passes the name
 * filter and is not cached, it queries MediaStore for the newest png or jpeg image. If that
 * image's path equals the watched file's path, its DATE_TAKEN is no earlier than the watch start
 * and no more than ten seconds old, and its size is close to the screen's, it sends
 * "OnSysScreenShot". registerFileObserver must run before anything is reported.
 */
package com.solrodor.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.util.ArrayList;

public class CCFileObserverMgr {

	public static final String LOGTAG = "Unity";
	// 匹配文件类型
	private static final String[] MEDIA_IMAGE_TYPE = {"image/png","image/jpeg" };
	// 文件名匹配模式词
	private static final String[] PATTERN_WORDS = {
			"screenshot",
			"screencapture",
			"screencap",
			"截屏"
	};
	/**
	 * The order matters: indexes 0 to 3 are read back as path, width, height and time.
	 */
	private static final String[] MEDIA_QUERY_COLUMN  = {
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.WIDTH ,
			MediaStore.Images.Media.HEIGHT,
			MediaStore.Images.Media.DATE_TAKEN,
	};
	/**
	 * Static, so the seen-path cache is shared by every instance. checkHasMatch keeps it at 15
	 * entries or fewer; it is static synchronized, as the main and the observer thread both call it.
	 */
	private static final ArrayList<String> mMatchPath = new ArrayList<String>();

	private Context mContext;
	private CCFileObserver mFileObserver;
	/**
	 * Reset on every registerFileObserver, so images taken before the latest start are ignored.
	 */
	private long mStartWatchTime;

	public CCFileObserverMgr(Context context){
		mContext = context;
	}

	/**
	 * 判定是否是系统截屏
	 * @param trackPath 匹配模式路径
	 * @param queryPath sql查询到的文件路径
	 * @param nW 截屏宽
	 * @param nH 截屏高
	 * @param addTime 添加时间
	 */
	private void NotifySystemScreenShot(String trackPath, String queryPath, int nW, int nH, long addTime){
		if( trackPath == null || queryPath == null ){
			return;
		}
		if( !trackPath.equals(queryPath) ){
			return;
		}

		if( addTime < mStartWatchTime){
			return; // 开始注册之前的数据
		}
		// Example: an image taken 5 seconds ago passes; one taken 12 seconds ago is dropped.
		if( System.currentTimeMillis() - addTime > 10000 ){
			return; // 10秒之前的数据
		}
		CCMirrorActivity activity = (CCMirrorActivity) CCMirrorBridge.GetActivity();
		if( activity == null ){
			return;
		}
		// 匹配宽高
		int W = CCMirrorActivity.screenWidth;
		int H = CCMirrorActivity.screenHeight;

		// Example with a 1080x2340 screen: a 1080x2200 image gives wDiv 0 and hDiv 140 and is
		// sent; 1080x2000 gives hDiv 340 and is dropped; 720x1280 differs in both and is dropped.
		int wDiv = Math.abs(W-nW);
		int hDiv = Math.abs(H-nH);
		if(wDiv>0 && hDiv>0){ // 宽高都与屏幕不同，不视为截屏
			return;
		}
		if(wDiv==0 && hDiv>200){ // 宽度相同，高度相差过大
			return;
		}
		if(hDiv == 0 && wDiv>200){ // 高度相同，宽度相差过大
			return;
		}

		CCMirrorActivity.SendMessageToUnity("OnSysScreenShot");
	}

	/**
	 * 判定文件名是否匹配
	 * @return 文件名是否匹配
	 */
	private boolean checkFileNameMatchPattern(String path){
		// Any name ending in .png or .jpg passes without the words. For example
		// "Screenshot_1.jpeg" passes by its word, while "photo.jpeg" fails.
		String lowerPath = path.toLowerCase();
		if( lowerPath.endsWith(".png") || lowerPath.endsWith(".jpg") ){
			return true;
		}
		if( lowerPath.contains(PATTERN_WORDS[0]) ||
				lowerPath.contains(PATTERN_WORDS[1]) ||
				lowerPath.contains(PATTERN_WORDS[2]) ||
				lowerPath.contains(PATTERN_WORDS[3]) ||
				false
		){
			return true;
		}
		return false;
	}

	/**
	 * 判定是否存在，没有存在则添加到缓存中。
	 * @param path 文件路径
	 * @return 是否存在缓存
	 */
	private static synchronized boolean checkHasMatch(String path){
		// Example: with 15 entries, a new path removes the 5 oldest and is then added, leaving 11.
		if( !mMatchPath.contains(path) ){
			if( mMatchPath.size()>=15 ){
				for(int i=0; i<5;i++) mMatchPath.remove(0);
			}
			mMatchPath.add(path);
			return false;
		}
		return true;
	}

	/**
	 * Returns null only when clause, args and order are all null; otherwise the limit is always
	 * set, e.g. limit 1 and offset 0 give "1 offset 0".
	 */
	private Bundle createSqlQueryBundle(String clause, String[] args, String orderBy, int limit, int offset) {
		if (clause == null && args == null && orderBy == null) {
			return null;
		}

		Bundle queryArgs = new Bundle();
		if (clause != null) {
			queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, clause);
		}
		if (args != null) {
			queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
		}
		if (orderBy != null) {
			queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, orderBy);
		}
		queryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, limit + " offset " + offset);
		return queryArgs;
	}

	private void queryImageInfo(String path) {
		Cursor cursor = null;
		try {
			Uri baseUri = MediaStore.Files.getContentUri("external");
			// Under SQL precedence AND binds first, so this reads as (image type AND first MIME)
			// OR second MIME.
			String clause = FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_IMAGE + " AND " + FileColumns.MIME_TYPE + "=? or " + FileColumns.MIME_TYPE +  "=?";
			ContentResolver contentResolver = mContext.getContentResolver();
			// On this older query path the row limit rides inside the sort-order string.
			String queryFileOrder = MediaStore.Files.FileColumns._ID + " DESC limit 1 "; // 按 _id 降序,只获取最新的一个文件来判定是否是系统截屏。
			cursor = contentResolver.query(baseUri, MEDIA_QUERY_COLUMN, clause, MEDIA_IMAGE_TYPE, queryFileOrder);
			if( null != cursor ){
				if (cursor.moveToFirst()) { // 最新的图片位于第一个
					String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[0]));
					int nW = cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[1]));
					int nH = cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[2]));
					long addTime = cursor.getLong(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[3]));
					// Gets the full watched path; if the newest image is a different file, nothing
					// is sent.
					NotifySystemScreenShot(path, filePath, nW, nH, addTime);
				}
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so a failed query only means no message is sent.
			e.printStackTrace();
		} finally {
			if( cursor != null && !cursor.isClosed() )
				cursor.close();
		}
	}

	private void queryImageInfo_P(String path) {
		Cursor cursor = null;
		try {
			Bundle queryArgs = null;
			{// 使用 QUERY_ARG_SQL_LIMIT 的传参来限制条数。
				String clause = FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_IMAGE + " AND " + FileColumns.MIME_TYPE + "=? or " + FileColumns.MIME_TYPE +  "=?";
				String queryFileOrder = MediaStore.Files.FileColumns._ID + " DESC"; // 按 _id 降序,只获取最新的一个文件来判定是否是系统截屏。
				// Builds the same clause as queryImageInfo, but passes the limit as a Bundle
				// argument instead of inside the sort order.
				queryArgs = createSqlQueryBundle(clause, MEDIA_IMAGE_TYPE, queryFileOrder, 1, 0);
			}

			ContentResolver contentResolver = mContext.getContentResolver();
			Uri baseUri = MediaStore.Files.getContentUri("external");
			// Uses the query overload that takes a Bundle; the null is the cancellation signal.
			cursor = contentResolver.query(baseUri, MEDIA_QUERY_COLUMN, queryArgs, null);
			if( null != cursor ){
				if (cursor.moveToFirst()) { // 最新的图片位于第一个
					String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[0]));
					int nW = cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[1]));
					int nH = cursor.getInt(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[2]));
					long addTime = cursor.getLong(cursor.getColumnIndexOrThrow(MEDIA_QUERY_COLUMN[3]));
					NotifySystemScreenShot(path, filePath, nW, nH, addTime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if( cursor != null && !cursor.isClosed() )
				cursor.close();
		}
	}

	/**
	 * Returns the first non-hidden subdirectory, in listFiles order, whose name holds a pattern
	 * word; returns null when the folder cannot be listed. Example: "Screen-Shots" becomes
	 * "screenshots", which contains "screenshot".
	 */
	public File findScreenShotFile(String parentFolder) {
		File dir = Environment.getExternalStoragePublicDirectory(parentFolder);
		File[] list = dir.listFiles();
		if (list == null) {
			return null;
		}

		for (File f : list) {
			if (f.isDirectory()) {
				String fileName = f.getName();
				{ // 排除隐藏目录
					if( fileName.startsWith(".")){
						continue;
					}
				}
				// 移除分隔字符后再匹配模式词
				String match = fileName.toLowerCase().replace("-", "").replace(" ","").replace("_","");
				if( match.contains(PATTERN_WORDS[0]) ||
					match.contains(PATTERN_WORDS[1]) ||
					match.contains(PATTERN_WORDS[2]) ||
					match.contains(PATTERN_WORDS[3]) ||
					false
				){
					return f;
				}
			}
		}
		return null;
	}

	public void registerFileObserver()
	{
		if (mFileObserver == null) {
			// 需要监听的图片文件路径
			File dir = findScreenShotFile(Environment.DIRECTORY_DCIM);
			// If neither folder has a match, no observer is created and registering does nothing.
			if(dir == null){
				dir = findScreenShotFile(Environment.DIRECTORY_PICTURES);
			}

			if( dir != null) {
				// The trailing separator lets GetFilePath() plus a bare name form the full path
				// compared with DATA.
				String filePath = dir + File.separator;
				mFileObserver = new CCFileObserver(filePath);
				mFileObserver.setChangeListener(new CCFileObserver.CCFileObserverListener() {

					@Override
					public void onChange(String path) {
						// 判定是否是匹配的关键字后缀文件
						if( !checkFileNameMatchPattern(path)){
							return;
						}
						// 判定是否存在，没有存在则添加到缓存中。
						if(checkHasMatch( String.valueOf(mFileObserver) + path)){
							return;
						}
						try {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ){ // Android 10 及以上使用 Bundle 查询参数
								queryImageInfo_P(mFileObserver.GetFilePath() + path);
							}else{
								queryImageInfo(mFileObserver.GetFilePath() + path);
							}
						} catch(Exception e){ // 防止文件名取不到而不报错。
							e.printStackTrace();
						}
					}
				});
			}

		}

		// Runs on every call, so a reused observer restarts watching and resets the start time.
		if (mFileObserver != null) {
			mFileObserver.startWatching();
			mStartWatchTime = System.currentTimeMillis();
		}

	}

	/**
	 * 停止监听
	 */
	public void unregisterFileObserver() {
		if (mFileObserver != null) {
			// The observer is kept, so a later registerFileObserver reuses it without searching the
			// folders again.
			mFileObserver.doStopObserver();
		}
	}

}
