/*
 * Activity that adds nothing to k3wanMirrorActivity; its onCreate only calls the parent's.
 */
package com.talletec.mirror;

import android.os.Bundle;

import platform.k3wan.android.k3wanMirrorActivity;

public class CCMirrorGame extends k3wanMirrorActivity{

   @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
