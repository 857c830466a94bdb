// Stand-in for the Getui push core's holder of the polling task (com.igexin.push.h.b.e), filled when the core starts
// (com.igexin.push.core.a.e.start).
package com.igexin.push.h.b;

public class e {
    public static d a;
}
