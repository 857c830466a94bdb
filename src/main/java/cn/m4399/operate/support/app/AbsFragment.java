package cn.m4399.operate.support.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.FragmentFactory;
import cn.m4399.operate.ResUtils;

/**
 * The base fragment of operate center.
 * <p>
 * The various fragments share the init flow defined here.
 * </p>
 */
public abstract class AbsFragment extends DialogFragment {
    public static final String KEY_FRAGMENT_TITLE = "AbsFragment.KEY_FRAGMENT_TITLE";
    protected View contentView;

    /**
     * Creates a instance of the specified fragment and sets the arguments for it.
     *
     * @param clz   The class of fragment.
     * @param extra The arguments used to initialize them.
     * @return The created fragment if successful, or {@code null} otherwise.
     */
    public static AbsFragment create(Class<? extends AbsFragment> clz, Bundle extra) {
        // Arguments are set only when the factory returns an instance; otherwise null is returned.
        AbsFragment fragment = FragmentFactory.create(clz);
        if (null != fragment) {
            fragment.setArguments(extra);
        }
        return fragment;
    }

    /**
     * The default title shown on title bar.
     */
    protected String getDefaultTitle() {
        return "";
    }

    protected final void setViewVisibility(int viewId, boolean show) {
        View view = findView(viewId);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Lookup order under the one key KEY_FRAGMENT_TITLE: a string resource id, then a plain
     * string, then getDefaultTitle. A String stored there makes getInt return 0, so the string
     * branch is reached.
     */
    protected final String getTitle() {
        String title;
        Bundle args = getArguments();
        if (null != args) {
            int titleRes = args.getInt(AbsFragment.KEY_FRAGMENT_TITLE, 0);
            if (titleRes != 0) {
                return getString(titleRes);
            }
            title = args.getString(AbsFragment.KEY_FRAGMENT_TITLE, "");
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        return getDefaultTitle();
    }

    /**
     * Return to its parent. It will call {@code Activity#onBackPressed} here by default.
     * <p>
     * Clients can override this method to handle return behavior.
     * </p>
     */
    protected void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Needs contentView, so call it from initViews or later.
     */
    protected final void initTitleBar() {
        new TitleBar(contentView)
                .setTitle(getTitle())
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
    }

    /**
     * Layout id.
     *
     * @return The layout resource id.
     */
    protected abstract int getLayoutId();

    /**
     * Initializes the views after the layout is inflated.
     */
    protected abstract void initViews();

    /**
     * To test that whether fragment is ok to be created.
     *
     * @return Whether the fragment is ok to be created.
     */
    protected boolean isStateValid() {
        return true;
    }

    /**
     * Flow: isStateValid, then inflate getLayoutId, then initViews. When state is invalid the
     * activity is finished, contentView stays null and initViews is not called.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Fragment is invalid. Exits activity.
        if (!isStateValid()) {
            Toast.makeText(getActivity(), ResUtils.getString(ResUtils.stringId("m4399_error_broken_state")), Toast.LENGTH_SHORT).show();
            finishActivity();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // The click event won't pass to underlying view if set as true.
        contentView = inflater.inflate(getLayoutId(), null, false);
        contentView.setClickable(true);
        initViews();
        return contentView;
    }

    /**
     * The sub classes will find views in their own layout.
     *
     * @param viewIdRes The identify of view to be found.
     * @param <T>       To avoid cast in everywhere.
     * @return The found view.
     */
    protected final <T extends View> T findView(int viewIdRes) {
        // Unchecked cast: asking for the wrong view type throws ClassCastException where the
        // result is assigned. Needs contentView.
        return contentView.findViewById(viewIdRes);
    }

    protected final void switchFragment(Fragment fragment, boolean addToBackStack) {
        // The host must be an AbsActivity, or this cast throws ClassCastException.
        AbsActivity act = (AbsActivity) getActivity();
        if (act == null || fragment == null) {
            return;
        }
        act.showFragment(fragment, addToBackStack);
    }

    protected final void setTextById(int viewId, CharSequence text) {
        TextView tv = contentView.findViewById(viewId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    protected final void setTextResById(int viewId, int textId) {
        TextView tv = contentView.findViewById(viewId);
        if (tv != null) {
            tv.setText(textId);
        }
    }

    /**
     * Unlike AbsDialog.setClickById, this also makes the view clickable and focusable.
     */
    protected final void setClickById(int id, View.OnClickListener listener) {
        View view = contentView.findViewById(id);
        if (view != null) {
            view.setClickable(true);
            view.setFocusable(true);
            view.setOnClickListener(listener);
        }
    }

    protected final void setViewShown(int viewId, boolean show) {
        View view = findView(viewId);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected final void finishActivity() {
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    /**
     * Handle the pressed-back-key_action on client's choice
     *
     * @return Whether to intercept the back event.
     */
    public boolean handleBack() {
        // Returning true stops AbsActivity.onBackPressed from asking later fragments and from
        // going back.
        return false;
    }

    /**
     * Called when the hosting activity is finishing.
     */
    public void onReady() {
    }
}
