package cn.draritro.gamesdk.channel.impl.k3.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity WeChat opens to return a result (through the app's wxapi.WXEntryActivity
 * subclass). No WeChat request is made yet, so it has nothing to hand on and closes at once.
 */
public class KKKWXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
