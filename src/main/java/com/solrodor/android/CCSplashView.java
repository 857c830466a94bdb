/*
 * Plays a splash sequence of images over the Unity player inside CCMirrorActivity, cross-fading to
 * the next image on a one-second timer. The timer tasks touch no views; they only call the
 * activity's DoSend...Message methods. State moves from HIDE to STEP while images remain and to
 * FINISH once the list is used up. It returns to HIDE when a close request meets the end of the
 * list, or when CloseSplash arrives during FINISH. SetActivity must be called before OnSplashShow,
 * because every view and resource call goes through mActivity.
 */
package com.solrodor.android;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class CCSplashView {
    public static final int SPLASH_STATE_HIDE = 0;
    public static final int SPLASH_STATE_STEP = 1;
    public static final int SPLASH_STATE_FINISH = 2;

    /**
     * Set by CloseSplash and cleared by OnSplashShow. Once the list is used up, this flag decides
     * between hiding now and waiting.
     */
    private boolean mSplashReqClose = false;
    private int mSplashState = SPLASH_STATE_HIDE;

    private ImageView mCurrentImageView = null;
    private ImageView mPreviousImageView = null;
    private int mPlayIndex = 0;
    private boolean mIsPlaying = false;
    /**
     * Every scheduling path cancels the earlier timer first, OnSplashTimeDisappear through its
     * caller OnSplashHide, so at most one timer is pending.
     */
    private Timer mSplashTimer = null;
    private TimerTask mSplashTimerTask = null;
    private CCMirrorActivity mActivity = null;

    /**
     * Holds the showType given to OnSplashShow. In asset mode the repeat list plays, centered and
     * pulsing.
     */
    private int mSplashShowType = 0;

    /**
     * 20 000 ms wait after the last image before the game-ready message fires.
     */
    private final static long splashStayTimeOut = 2000 * 10;
    /**
     * Each image stays 1000 ms before the next-step message.
     */
    private final static long splashStayTime = 1000;
    private final static long disappearTime = 1000;
    /**
     * Animation kinds for GetAnimationSet; the values matter only as switch labels.
     */
    private final static int SET_APPEAR = 0;
    private final static int SET_TRANSITION_IN = 2;
    private final static int SET_DISAPPEAR = 3;
    private final static int SET_TRANSITION_OUT = 1;
    private final static int SET_REPEAT = 4;

    private String[] mNowPlayNameList = null;
    private int[] mNowPlayTypeList = null;


    /**
     * Default sequence. The entry at the same index in mSplashTypeList decides whether a name is
     * looked up in mipmap resources or in assets.
     */
    protected String[] mSplashNameList = {
            "ic_splash",
            "ic_splash2",
    };
    protected int[] mSplashTypeList = {
            SPLASH_IMAGE_RES,
            SPLASH_IMAGE_RES,
    };

    /**
     * Used instead of the default lists when OnSplashShow gets SPLASH_IMAGE_ASSET. The show type
     * picks the list, but each entry's own type still picks its source, so this RES entry loads
     * from mipmap.
     */
    protected String[] mSplashRepeatNameList = {
            "ic_splash4"
    };
    protected int[] mSplashRepeatTypeList = {
            SPLASH_IMAGE_RES
    };

    public static final int SPLASH_IMAGE_RES = 0;
    public static final int SPLASH_IMAGE_ASSET = 1;

    /**
     * Both arrays must be the same length, because SetNextImage indexes them together. The change
     * takes effect at the next OnSplashShow, which picks up these references.
     */
    public void SetSplashInfo(String[] nameList, int[] typeList)
    {
        mSplashNameList = nameList;
        mSplashTypeList = typeList;
    }
    /**
     * Builds a fresh set on each call and returns null for an unknown type.
     */
    private AnimationSet GetAnimationSet(int animType)
    {
        AnimationSet alphaAnimationSet = null;
        switch (animType)
        {
            case SET_APPEAR:
            {
                alphaAnimationSet = new AnimationSet(true);
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                // Fades in while growing from 10% to full size around the centre, over 300 ms.
                ScaleAnimation scaleAnimation=new ScaleAnimation(0.1f,1.0f,0.1f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                alphaAnimationSet.addAnimation(animation);
                alphaAnimationSet.addAnimation(scaleAnimation);
                alphaAnimationSet.setDuration(300);
                alphaAnimationSet.setFillAfter(true);
                alphaAnimationSet.setInterpolator(new DecelerateInterpolator());
                break;
            }
            case SET_TRANSITION_OUT:
            {
                alphaAnimationSet = new AnimationSet(true);
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimationSet.addAnimation(animation);
                alphaAnimationSet.setDuration(disappearTime);
                alphaAnimationSet.setFillAfter(true);
                alphaAnimationSet.setInterpolator(new DecelerateInterpolator());
                break;
            }
            case SET_TRANSITION_IN:
            {
                alphaAnimationSet = new AnimationSet(true);
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimationSet.addAnimation(animation);
                alphaAnimationSet.setDuration(300);
                alphaAnimationSet.setFillAfter(true);
                alphaAnimationSet.setInterpolator(new DecelerateInterpolator());
                break;
            }

            case SET_DISAPPEAR:
            {
                alphaAnimationSet = new AnimationSet(true);
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimationSet.addAnimation(animation);
                alphaAnimationSet.setDuration(disappearTime);
                alphaAnimationSet.setFillAfter(true);
                alphaAnimationSet.setInterpolator(new AccelerateInterpolator());
                break;
            }
            case SET_REPEAT:
            {
                //放大倍数
                float scaleNum =1.2f;
                alphaAnimationSet = new AnimationSet(true);

                // Scales between 1.0 and 1.2 around the centre, reversing every 1000 ms without
                // end, until the view is removed or given another animation.
                ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, scaleNum, 1.0f, scaleNum,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
                scaleAnim.setRepeatCount(Animation.INFINITE);    //无限次数
                scaleAnim.setRepeatMode(Animation.REVERSE);
                scaleAnim.setDuration(disappearTime);

                alphaAnimationSet.addAnimation(scaleAnim);
                alphaAnimationSet.setFillAfter(true);
                alphaAnimationSet.setInterpolator(new AccelerateInterpolator());
                alphaAnimationSet.setRepeatMode(Animation.REVERSE);
                alphaAnimationSet.setRepeatCount(Animation.INFINITE);
                alphaAnimationSet.setDuration(disappearTime);
                break;
            }

            default:
            {
                break;
            }
        }
        return alphaAnimationSet;
    }

    /**
     * Removes both views from the Unity player and drops them, so the next show creates new ones.
     */
    private void ClearImage()
    {
        if(mCurrentImageView!=null) {
            mActivity.RemoveViewFromUnityPlayer(mCurrentImageView);
            mCurrentImageView = null;
        }
        if(mPreviousImageView!=null) {
            mActivity.RemoveViewFromUnityPlayer(mPreviousImageView);
            mPreviousImageView = null;
        }
    }

    private void SetNextImage(ImageView imgView)
    {
        if((mNowPlayNameList==null) || (mNowPlayTypeList==null))
            return;

        // An index past the end is clamped to the last image; for example, index 5 with two names
        // shows the second. An empty list gives -1 and leaves the view unchanged.
        int index = mPlayIndex;
        if(index>=mNowPlayNameList.length)
            index = mNowPlayNameList.length-1;
        if(index<0)
            return;

        String imgName = mNowPlayNameList[index];
        int type = mNowPlayTypeList[index];
        if (type == SPLASH_IMAGE_ASSET) {
            imgView.setImageBitmap(getImageFromAssetsFile(imgName));
        } else {
            Resources res = mActivity.getResources();
            // getIdentifier gives 0 when the name is absent. Opening resource 0 then throws, and
            // the catch swallows it, leaving the view's old image in place.
            int id = res.getIdentifier(imgName, "mipmap", mActivity.getPackageName());
            try {
                InputStream iStream = res.openRawResource(id);
                Bitmap bitmap = BitmapFactory.decodeStream(iStream);
                iStream.close();
                imgView.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reached when the list is used up and no close was requested. It marks FINISH and schedules
     * the game-ready message 20 s out. A CloseSplash during that wait hides the splash and cancels
     * the message.
     */
    private void OnSplashTimeout()
    {
        mSplashState = SPLASH_STATE_FINISH;
        StopSplashTimeTask();

        mSplashTimerTask = new TimerTask() {
            public void run() {
                mActivity.DoSendGameReadyMessage();
            }
        };

        mSplashTimer = new Timer();
        mSplashTimer.schedule(mSplashTimerTask,splashStayTimeOut);
    }

    /**
     * Declared with a return type, so Java treats this as an ordinary empty method, not a
     * constructor.
     */
    public void CCSplashView()
    {
    }
    public void SetActivity(CCMirrorActivity act)
    {
        mActivity = act;
    }

    /**
     * Cancels any pending timer and removes both image views from the player.
     */
    public void OnSplashDisappear()
    {
        StopSplashTimeTask();
        ClearImage();
    }

    /**
     * Two views alternate: the new image goes into mCurrentImageView and the previous one into
     * mPreviousImageView. Views are created only for the first two images; from the third on, the older
     * view is reused.
     */
    private void DoShowNextImage()
    {
        // Reuses the older view for the new image and brings the view just shown to the front, so
        // that one fades out on top while the new image fades in beneath it.
        ImageView nowImageView = mPreviousImageView;
        if(nowImageView==null) {
            nowImageView = new ImageView(mActivity);
            nowImageView.setBackgroundColor(Color.parseColor("#000000"));
            nowImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mActivity.AddViewToUnityPlayer(nowImageView);
        }

        // Asset images are centered at their own size; resource images are fitted to the view.
        if(mSplashShowType == SPLASH_IMAGE_ASSET)
            nowImageView.setScaleType(ImageView.ScaleType.CENTER);
        else
            nowImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mPreviousImageView = mCurrentImageView;
        mCurrentImageView = nowImageView;
        if (mPreviousImageView != null) {
            mPreviousImageView.bringToFront();
            mPreviousImageView.getParent().requestLayout();
        }

        SetNextImage(nowImageView);

        // The first image zooms in and later ones fade in. Asset mode always pulses, so index 0 in
        // asset mode uses SET_REPEAT.
        int type = (mPlayIndex==0) ? SET_APPEAR : SET_TRANSITION_IN;
        if(mSplashShowType == SPLASH_IMAGE_ASSET ) {
            type = SET_REPEAT;
        }
        nowImageView.startAnimation(GetAnimationSet(type));

        // The mPlayIndex check stops a view left over from an earlier show from fading out when
        // the first image appears.
        if (mPreviousImageView != null && mPlayIndex>0) {
            mPreviousImageView.startAnimation(GetAnimationSet(SET_TRANSITION_OUT));
        }

        // Incremented after the image is set, so OnSplashNext compares the number of images shown
        // with the list length.
        mPlayIndex++;

        OnSplashTimeNext();
    }

    public void OnSplashNext()
    {
        // If images remain, the next one is shown. Otherwise a pending close hides the splash now,
        // and without one the splash waits in FINISH.
        if((mNowPlayNameList != null) && (mPlayIndex<mNowPlayNameList.length )){
            DoShowNextImage();
        }
        else {
            if (mSplashReqClose) {
                OnSplashHide();
            } else {
                OnSplashTimeout();
            }
        }
    }

    private void OnSplashTimeNext()
    {
        OnSplashTimeNext(splashStayTime);
    }
    /**
     * Replaces any pending timer with one that calls the activity's next-step method after
     * nextTime ms. java.util.Timer runs the task on its own background thread.
     */
    private void OnSplashTimeNext(long nextTime)
    {
        StopSplashTimeTask();

        mSplashTimerTask = new TimerTask() {
            public void run() {
                mActivity.DoSendNextSplashMessage();
            }
        };

        mSplashTimer = new Timer();
        mSplashTimer.schedule(mSplashTimerTask,nextTime);
    }

    /**
     * The 1000 ms delay matches the length of the SET_DISAPPEAR fade.
     */
    private void OnSplashTimeDisappear()
    {
        mSplashTimerTask = new TimerTask() {
            public void run() {
                mActivity.DoSendDisappearSplashMessage();
            }
        };

        mSplashTimer = new Timer();
        mSplashTimer.schedule(mSplashTimerTask,disappearTime);
    }

    /**
     * Always resets the state and cancels timers, but starts the fade-out only while a sequence is
     * playing. The images stay attached until OnSplashDisappear removes them.
     */
    private void OnSplashHide()
    {
        mSplashState = SPLASH_STATE_HIDE;
        StopSplashTimeTask();
        try {
            if (!mIsPlaying)
                return ;

            mIsPlaying = false;

            if (mCurrentImageView != null) {
                mCurrentImageView.startAnimation(GetAnimationSet(SET_DISAPPEAR));
            }
            OnSplashTimeDisappear();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Before FINISH this only records the request, and OnSplashNext acts on it when the list runs
     * out.
     */
    public void CloseSplash()
    {
        mSplashReqClose = true;
        if(mSplashState == SPLASH_STATE_FINISH)
        {
            OnSplashHide();
        }
    }

    public void OnSplashShow(int showType) {
        mSplashReqClose = false;
        // A show while already playing does not restart the sequence. In FINISH it restarts the 20
        // s wait, and the line above has already cleared any earlier close request.
        if (mIsPlaying) {
            if(mSplashState == SPLASH_STATE_FINISH)
            {
                OnSplashTimeout();
            }
            return;
        }

        // Picks the list by show type and starts at index 0. The first image appears at once and
        // the rest follow on the timer.
        try {
            mSplashShowType = showType;
            if(showType == SPLASH_IMAGE_ASSET) {
                mNowPlayNameList = mSplashRepeatNameList;
                mNowPlayTypeList = mSplashRepeatTypeList;
            }
            else{
                mNowPlayNameList = mSplashNameList;
                mNowPlayTypeList = mSplashTypeList;
            }

            mIsPlaying = true;
            mPlayIndex = 0;
            mSplashState = SPLASH_STATE_STEP;
            DoShowNextImage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the timer ends its thread. The fields are nulled so that a later call does
     * nothing.
     */
    private void StopSplashTimeTask() {
        if(mSplashTimerTask != null) {
            mSplashTimerTask.cancel();
            mSplashTimerTask = null;
        }
        if(mSplashTimer != null) {
            mSplashTimer.cancel();
            mSplashTimer = null;
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the error is only printed.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = mActivity.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }
}
