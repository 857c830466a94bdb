/*
 * OPPO service callback for pass-through data messages. The base class gets the application
 * context; the message content is then logged and handed to OppoMessageProcessor with the original
 * context.
 */
package cn.k3.gamesdk.push.impl.oppo;

import android.content.Context;

import cn.k3.gamesdk.push.util.PushLog;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

/**
 * OPPO推送，平台透传消息接收类
 */
public class OppoCompatibleDataMessageCallbackService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context.getApplicationContext(), dataMessage);
        PushLog.logVerboseDebugOnly("OppoCompatibleDataMessageCallbackService " + dataMessage.toString());
        OppoMessageProcessor.handleMessage(context, dataMessage.getContent());
    }

}
