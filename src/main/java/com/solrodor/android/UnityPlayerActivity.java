package com.solrodor.android;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player as the content view. mUnityPlayer is ready once onCreate returns, so
 * subclasses can add views over the game right after super.onCreate.
 */
public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
