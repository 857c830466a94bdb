/*
 * Entry points that a script calls to drive SDK pieces on the game's activity, each logging what
 * comes back. Every public method starts by calling activity(), which refreshes SdkCore's activity
 * from CCMirrorBridge and re-initialises SdkContext. This makes resource lookups and system
 * services work in what follows. The nested Reply, Screen, Page and Note types are the model,
 * activity, fragment and dialog that these methods use.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.recharge.model.RechargeRecord;
import cn.m4399.operate.recharge.ui.widget.OrderRecordRow;
import cn.m4399.operate.screenshot.ScreenshotObserver;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.network.BaseModel;
import cn.m4399.operate.support.network.Call;
import cn.m4399.operate.support.network.HttpRequestBuilder;
import cn.m4399.operate.support.network.NetworkConfig;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.solrodor.android.CCMirrorBridge;

import org.json.JSONObject;

/**
 * Example caller of the 4399 pieces, as a game would use them on its activity (public statics that
 * a script can call); each logs what comes back under the tag m4399.
 */
public class OperateExample {
    private static final String TAG = "m4399";
    /**
     * One day in milliseconds, 86,400,000, used to back-date sample records. Because DAY is a
     * long, 30 * DAY is computed in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Layout sizes and the start, stop and destroy of the game's activity. */
    public static void watchLayout() {
        // The watcher is not kept in a field. Each callback only logs, and the lifecycle ones log
        // the activity's simple class name.
        new ActivityLayoutWatcher(activity()).setListener(new ActivityLayoutWatcher.ActivityCallback() {
            @Override
            public void onSizeChanged(int width, int height) {
                Log.i(TAG, "layout " + width + "x" + height);
            }

            @Override
            public void onStarted(Activity activity) {
                Log.i(TAG, "started " + activity.getClass().getSimpleName());
            }

            @Override
            public void onStopped(Activity activity) {
                Log.i(TAG, "stopped " + activity.getClass().getSimpleName());
            }

            @Override
            public void onDestroyed(Activity activity) {
                Log.i(TAG, "destroyed " + activity.getClass().getSimpleName());
            }
        });
    }

    /** The user signs in to 4399. */
    public static void login() {
        OperateCenter.getInstance().login();
    }

    /** Screenshots on: new screenshots in MediaStore come as messages. */
    public static void watchScreenshots() {
        Activity activity = activity();
        // Sets the flag on SdkCore's shared Config, so it stays on for every later caller too.
        SdkCore.get().getConfig().screenshotEnabled = true;
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts
        // to it.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.i(TAG, "screenshot message " + msg.what + " " + msg.getData().getString(ScreenshotObserver.KEY_SCREEN_PATH));
            }
        };
        // true means changes to individual image URIs under the collection also notify. The
        // observer is never unregistered, so each call adds one more.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new ScreenshotObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler));
    }

    /** Three recharge records, of today, yesterday and last month, as rows over the game. */
    public static void showRecords() {
        Activity activity = activity();
        long now = System.currentTimeMillis();
        // Times are now, one day earlier and thirty days earlier, passed as decimal strings of
        // epoch milliseconds. Each State pairs a number with its label.
        RechargeRecord[] records = {
                new RechargeRecord("RC439920261216000188", String.valueOf(now), new RechargeRecord.State(3, "Success"), "6.00"),
                new RechargeRecord("RC439920261215000277", String.valueOf(now - DAY), new RechargeRecord.State(1, "Processing"), "30.00"),
                new RechargeRecord("RC439920261116000366", String.valueOf(now - 30 * DAY), new RechargeRecord.State(2, "Failed"), "98.00")};
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < records.length; i++) {
            OrderRecordRow row = new OrderRecordRow(activity, records[i], i);
            list.addView(row);
            StringBuilder cells = new StringBuilder("row " + i + ":");
            for (String id : new String[]{"tv_record_ptime", "tv_record_porder", "tv_record_pstate", "tv_record_pmoney"}) {
                TextView cell = (TextView) row.findViewById(ResUtils.viewId(id));
                // Masking off the alpha byte leaves six RGB hex digits, e.g. 0xFF333333 prints
                // 333333. The cast requires every cell background to be a ColorDrawable.
                cells.append(String.format(" | %s #%06x on #%06x", cell.getText(), cell.getCurrentTextColor() & 0xffffff,
                        ((ColorDrawable) cell.getBackground()).getColor() & 0xffffff));
            }
            Log.i(TAG, cells.toString());
        }
        // Lays the list over the existing content at full width. Each call adds another list.
        activity.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** What the clipboard holds. */
    public static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) activity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns only the first item's text. An item without text gives the string "null" through
        // String.valueOf, and an empty clipboard gives null.
        return clipboard.hasPrimaryClip() ? String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()) : null;
    }

    /** A screen of the SDK with a title and an argument. */
    public static void openScreen(String title, int records) {
        // Screen is the host activity and Page its entry fragment. The title goes under
        // AbsFragment's title key and records under "records", and Page reads the count back in
        // initViews.
        AbsActivity.builder(activity(), Screen.class).setEntryFragment(Page.class)
                .putString(AbsFragment.KEY_FRAGMENT_TITLE, title).putInt("records", records).start();
    }

    /** A dialog of the SDK with a title, in the default dialog width. */
    public static void showDialog(String title) {
        // Note sets its title in initViews and logs its window width whenever focus changes.
        new Note(activity(), title).show();
    }

    /**
     * GET (name=value in the query) or POST (in the form body) to url: run synchronously,
     * asynchronously (the raw reply) and through Volley, each into a Reply.
     */
    public static void http(String method, String url, String name, String value) {
        // Called only to refresh SdkCore's activity and SdkContext.
        activity();
        // Creates and starts one shared Volley queue on first use, with no cache and an
        // HttpURLConnection stack. Later calls reuse it.
        if (NetworkConfig.requestQueue == null) {
            NetworkConfig.requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            NetworkConfig.requestQueue.start();
        }
        // Each style builds its own request, so the same request is sent three times.
        Log.i(TAG, "sync: " + request(method, url, name, value).executeFor(Reply.class));
        // The async callback gets the unparsed Call inside a PermissionResult, not a Reply.
        request(method, url, name, value).executeAsync(new PermissionCallback<Call>() {
            @Override
            public void onResult(PermissionResult<Call> result) {
                Log.i(TAG, "async: " + result);
            }
        });
        request(method, url, name, value).executeFor(Reply.class, new PermissionCallback<Reply>() {
            @Override
            public void onResult(PermissionResult<Reply> result) {
                Log.i(TAG, "volley: " + result);
            }
        });
    }

    private static HttpRequestBuilder request(String method, String url, String name, String value) {
        // Only the exact string "POST" sends the pair in the body through setParam. Anything else,
        // including null or "post", is a GET with the pair in the query through putParam.
        return "POST".equals(method) ? HttpRequestBuilder.post().url(url).setParam(name, value)
                : HttpRequestBuilder.get().url(url).putParam(name, value);
    }

    private static Activity activity() {
        // Re-reads the bridge's activity on every call, so a recreated game activity is picked up.
        // If the bridge returns null, SdkContext.init throws inside setActivity.
        SdkCore.get().setActivity(CCMirrorBridge.GetActivity());
        return SdkCore.get().getActivity();
    }

    /** The 3K server's reply: code and msg. */
    public static class Reply extends BaseModel {
        /**
         * These stay -1 and the empty string when the JSON lacks code or msg, which are the
         * defaults passed to optInt and optString.
         */
        int code;
        String msg;

        @Override
        public void parse(JSONObject json) {
            code = json.optInt("code", -1);
            msg = json.optString("msg");
        }

        @Override
        public String toString() {
            return "Reply{code=" + code + ", msg=" + msg + "}";
        }
    }

    public static class Screen extends AbsActivity {
    }

    public static class Page extends AbsFragment {
        @Override
        protected int getLayoutId() {
            return ResUtils.layoutId("m4399_example_page");
        }

        @Override
        protected void initViews() {
            initTitleBar();
            // A missing "records" argument reads as 0.
            setTextById(ResUtils.viewId("m4399_example_text"), "records: " + getArguments().getInt("records"));
            // The title is read from the m4399_nav_title view after initTitleBar has run.
            Log.i(TAG, "page " + ((TextView) findView(ResUtils.viewId("m4399_nav_title"))).getText() + " | "
                    + ((TextView) findView(ResUtils.viewId("m4399_example_text"))).getText());
        }

        @Override
        public boolean handleBack() {
            Log.i(TAG, "page back");
            return false;
        }

        @Override
        public void onReady() {
            Log.i(TAG, "page done");
        }
    }

    static class Note extends AbsDialog {
        private final String title;

        Note(Activity activity, String title) {
            // The content layout is looked up by name, so m4399_example_dialog must exist in the
            // app package or the id is 0.
            super(activity, new DialogBuilder().setContent(ResUtils.layoutId("m4399_example_dialog")));
            this.title = title;
        }

        @Override
        protected void initViews() {
            setTitle(title);
            Log.i(TAG, "dialog " + ((TextView) findViewById(ResUtils.viewId("m4399_id_tv_dialog_title"))).getText());
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            // Logged after super handles the focus change. The value is the layout parameter,
            // which can be -1 for MATCH_PARENT or -2 for WRAP_CONTENT rather than pixels.
            Log.i(TAG, "dialog width " + getWindow().getAttributes().width);
        }

        @Override
        protected void bindEvents() {
            // The OK button only dismisses the dialog and reports nothing back.
            setClickById(ResUtils.viewId("m4399_example_ok"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
