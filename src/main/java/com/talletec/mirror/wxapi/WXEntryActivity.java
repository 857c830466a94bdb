/*
 * A subclass of KKKWXEntryActivity in this package that adds no members.
 */
package com.talletec.mirror.wxapi;

import cn.draritro.gamesdk.channel.impl.k3.wxapi.KKKWXEntryActivity;

public class WXEntryActivity extends KKKWXEntryActivity {
}
