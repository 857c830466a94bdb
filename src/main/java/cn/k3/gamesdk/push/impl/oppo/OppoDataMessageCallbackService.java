/*
 * OPPO data-message service that lets the base class process each message first, then logs it and
 * forwards its content string to OppoMessageProcessor.handleMessage.
 */
package cn.k3.gamesdk.push.impl.oppo;

import android.content.Context;

import cn.k3.gamesdk.push.util.PushLog;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;

/**
 * OPPO推送，消息接收类
 */
public class OppoDataMessageCallbackService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        PushLog.logVerboseDebugOnly("OppoDataMessageCallbackService " + dataMessage.toString());
        OppoMessageProcessor.handleMessage(context, dataMessage.getContent());
    }
}
