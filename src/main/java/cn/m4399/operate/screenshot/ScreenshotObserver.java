/*
 * Watches a media content URI and reports newly saved screenshots to a Handler. On a change,
 * onChange checks the SDK config flag, the login state, the never-disturb preference and that the
 * changed URI is the external images URI, then requests storage permission. Once permission is
 * granted it queries for the newest image added in the last five seconds. That file path is sent
 * as a MSG_SCREENSHOT message only if the name looks like a screenshot and the pixel size is close
 * to the screen size in either orientation. The same Handler runs the observer callbacks and
 * receives the message.
 */
package cn.m4399.operate.screenshot;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.PermissionCallback;
import cn.m4399.operate.PermissionResult;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.permission.PermissionRequester;

public class ScreenshotObserver extends ContentObserver {
    /**
     * Bundle key that holds the screenshot file path in each MSG_SCREENSHOT message.
     */
    public final static String KEY_SCREEN_PATH = "CAPTURE_SCREEN_PATH_KEY";
    public static final int MSG_SCREENSHOT = 2002;
    /**
     * Matched as substrings of the lower-cased file path, so every entry must be lower case.
     */
    private static final String[] SCREENSHOT_KEYWORDS = new String[]{
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "截屏"
    };
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
    };
    private final Handler handler;
    private final Uri uri;

    public ScreenshotObserver(Uri uri, Handler handler) {
        super(handler);
        this.uri = uri;
        this.handler = handler;
    }

    /**
     * Both checks must pass. A null handler drops the path without sending anything.
     */
    private void sendPath(String path) {
        if (isScreenshotName(path) && isScreenSized(path)) {
            if (handler != null) {
                Message message = new Message();
                message.what = MSG_SCREENSHOT;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_SCREEN_PATH, path);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Returns true when the bitmap's width and height are each within 300 pixels of the screen's,
     * in portrait or landscape. For example, on a 1080x2340 screen a 2340x1080 image matches
     * through the swapped pair. If decoding or reading the metrics throws, the exception is
     * printed and the initial true is returned, so only the name check decides.
     */
    private boolean isScreenSized(String path) {
        boolean sized = true;
        try {
            // 解码图片，取其尺寸
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            int bmpWidth = bitmap.getWidth(); // 照片宽
            int bmpHeight = bitmap.getHeight(); // 照片高

            // 屏幕分辨率
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
            sized = (isNear(screenWidth, bmpWidth) && isNear(screenHeight, bmpHeight))
                    || (isNear(screenHeight, bmpWidth) && isNear(screenWidth, bmpHeight));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sized;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);

        // Any failed gate returns before the permission request. No prompt appears when the
        // feature is off, the user is logged out, the user has chosen not to be disturbed, or the
        // change is on another URI.
        if (!SdkCore.get().getConfig().screenshotEnabled || !isEnabled()
                || !uri.toString().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            return;
        }

        // Permission is requested on every qualifying change. A denial shows a failure toast
        // instead of querying.
        new PermissionRequester().request(SdkCore.get().getActivity(), new PermissionCallback<Void>() {
            @Override
            public void onResult(PermissionResult<Void> permissionResult) {
                if (permissionResult.getCode() == PermissionResult.OK) {
                    queryRecent(ScreenshotObserver.this.uri);
                } else {
                    ToastUtils.show(ResUtils.stringId("m4399_ope_screenshot_failure"));
                }
            }
        }, ResUtils.stringId("m4399_rationale_storage_permission_for_screen"), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * MediaStore DATE_ADDED is in seconds, hence the division by 1000. With now at 1,000,000 s the
     * bounds keep rows added from 999,995 to 1,000,000 s. The sort string appends "limit 1", so
     * only the newest row returns. Any exception, including one from sendPath, is printed, and the
     * cursor is closed in finally.
     */
    private void queryRecent(Uri uri) {
        Cursor cursor = null;
        try {
            ContentResolver cr = getContext().getContentResolver();
            cursor = cr.query(uri, PROJECTION,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " <= ? and " +
                            MediaStore.Images.ImageColumns.DATE_ADDED + " >= ?",
                    new String[]{String.valueOf(System.currentTimeMillis() / 1000),
                            String.valueOf(System.currentTimeMillis() / 1000 - 5)},
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                sendPath(cursor.getString(index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private boolean isEnabled() {
        if (!OperateCenter.getInstance().isLogin()) {
            return false;
        }
        // 用户设置了不再打扰时不处理
        return !Prefs.getBoolean("KEY_NEVER_DISTURB", false);
    }

    /**
     * The window is exclusive: with src 1080, dest values 781 through 1379 pass, while 780 and
     * 1380 fail.
     */
    private boolean isNear(int src, int dest) {
        return dest > (src - 300) && dest < (src + 300);
    }

    /**
     * 判断图片名称
     */
    private boolean isScreenshotName(String name) {
        // A null path throws here. When called through queryRecent, that exception is caught and
        // printed there.
        name = name.toLowerCase();
        // 必须是图片格式
        if (!name.contains(".jpg") && !name.contains(".jpeg") && !name.contains(".png")) {
            return false;
        }

        for (String keyword: SCREENSHOT_KEYWORDS) {
            if (name.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    // 获取全局Context
    private Context getContext() {
        // Uses the SDK-wide context for resources, display metrics and the content resolver,
        // rather than a context stored in the observer.
        return SdkContext.getContext();
    }
}
