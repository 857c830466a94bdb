/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (from Unity's classes.jar): the view the game draws into
 * (a FrameLayout, as before Unity 2023.1) and UnitySendMessage, which here prints each bridge message to
 * System.out as "unity: Func a|b|c", decoded from "Func{#t1}a{#t2}b{#t2}c{#t2}".
 */
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
	}

	public View getView() {
		return this;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		int split = message.indexOf("{#t1}");
		if (split < 0) {
			System.out.println("unity: " + message);
			return;
		}
		String[] args = message.substring(split + "{#t1}".length()).split("\\{#t2\\}", -1);
		int count = args.length > 0 && args[args.length - 1].isEmpty() ? args.length - 1 : args.length;
		StringBuilder line = new StringBuilder("unity: ").append(message, 0, split);
		for (int i = 0; i < count; i++) {
			line.append(i == 0 ? " " : "|").append(args[i]);
		}
		System.out.println(line);
	}
}
