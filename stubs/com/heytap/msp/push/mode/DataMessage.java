// Stand-in for the HeyTap (OPPO) push SDK's data message (com.heytap.msp.push.mode.DataMessage). The
// push code only checks that the class exists.
package com.heytap.msp.push.mode;

public class DataMessage {
}
