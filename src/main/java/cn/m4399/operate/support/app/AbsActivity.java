/*
 * Hosts SDK screens as fragments inside one container view. ActivityLauncher writes a layout id, a
 * theme, the entry fragment's class name and a passthrough Bundle into an Intent. onCreate reads
 * them back, creates the entry fragment through FragmentFactory, hands it the Bundle as arguments,
 * applies the theme, sets the layout and places the fragment in m4399_fragment_container. Later
 * screens are swapped in with showFragment. Back presses and finishing first consult the hosted
 * AbsFragment instances through handleBack and onReady.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.FragmentFactory;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.ToastUtils;

import java.io.Serializable;
import java.util.List;

/**
 * The base activity of operate center.
 */
public abstract class AbsActivity extends FragmentActivity {
    /**
     * Intent extra keys written by ActivityLauncher and read by parseIntent and onCreate.
     */
    public static final String KEY_ACTIVITY_LAYOUT = "AbsActivity.KEY_ACTIVITY_LAYOUT";
    public static final String KEY_ACTIVITY_THEME = "AbsActivity.KEY_ACTIVITY_THEME";
    public static final String KEY_ENTRY_FRAGMENT = "AbsActivity.KEY_ENTRY_FRAGMENT";
    public static final String KEY_PASSTHROUGH_ARGS = "AbsActivity.KEY_PASSTHROUGH_ARGS";

    private int layoutRes;
    private Bundle passthroughArgs;
    protected String entryFragment;

    /**
     * Returns false only when there is no intent. Missing extras give the default layout, a null
     * entry fragment name or a null Bundle.
     */
    private boolean parseIntent() {
        Intent intent = getIntent();
        boolean parsed = false;
        if (intent != null) {
            layoutRes = intent.getIntExtra(KEY_ACTIVITY_LAYOUT, ResUtils.layoutId("m4399_ope_support_activity"));
            entryFragment = intent.getStringExtra(KEY_ENTRY_FRAGMENT);
            passthroughArgs = intent.getBundleExtra(KEY_PASSTHROUGH_ARGS);
            parsed = true;
        }
        return parsed;
    }

    /**
     * Calls super.finish directly, which skips the overridden finish below: no fragment gets
     * onReady and no pop transition is applied.
     */
    protected void showBrokenState() {
        ToastUtils.show(ResUtils.getString(ResUtils.stringId("m4399_error_broken_state")));
        super.finish();
    }

    @Override
    public void finish() {
        // Notifies at most one fragment: the first AbsFragment that is visible, or the only
        // fragment when the manager holds exactly one.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof AbsFragment && (fragment.isVisible() || fragments.size() == 1)) {
                ((AbsFragment) fragment).onReady();
                break;
            }
        }
        super.finish();
        SdkContext.TransitionConfig trans = SdkContext.getTransitionConfig();
        // overridePendingTransition affects the exit animation only when called right after
        // finish, so it must stay after super.finish.
        overridePendingTransition(trans.popEnterAnim, trans.popExitAnim);
    }

    @Override
    public void onBackPressed() {
        // Asks each visible AbsFragment in order. The first whose handleBack returns true consumes
        // the press; otherwise the default handling pops the back stack or finishes.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof AbsFragment
                    && fragment.isVisible()) {
                if (((AbsFragment) fragment).handleBack()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both failure paths here show the broken-state toast, finish without a transition and
        // stop onCreate.
        if (!parseIntent()) {
            showBrokenState();
            return;
        }
        Logger.d("%s, %s", entryFragment, passthroughArgs.toString());
        // New instance of the first fragment to show.
        Fragment fragment = FragmentFactory.create(entryFragment, Fragment.class);
        if (fragment == null) {
            showBrokenState();
            return;
        }

        // Passthrough the arguments.
        fragment.setArguments(passthroughArgs);
        // The theme (ActivityLauncher.setTheme, else the SDK's) is set before setContentView so the
        // inflated layout picks it up.
        setTheme(getIntent().getIntExtra(KEY_ACTIVITY_THEME, SdkContext.getActivityTheme()));
        setContentView(layoutRes);
        // layoutRes must contain a view with id m4399_fragment_container, because this transaction
        // and showFragment both replace into it.
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .replace(ResUtils.viewId("m4399_fragment_container"), fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Show a fragment in {@code AbsActivity}.
     *
     * @param fragment       The fragment to show.
     * @param addToBackStack Whether to add the transaction to the back stack.
     */
    public final void showFragment(Fragment fragment, boolean addToBackStack) {
        // addToBackStack true adds the transaction to the back stack under the fragment's class
        // name, so back returns to the fragment it replaced. commitAllowingStateLoss avoids an
        // exception after state is saved, at the risk of losing the change on restore.
        SdkContext.TransitionConfig trans = SdkContext.getTransitionConfig();
        // The enter and exit animations play for this replace. The pop pair plays when the back
        // stack later pops back to the replaced fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        trans.enterAnim, trans.exitAnim, trans.popEnterAnim, trans.popExitAnim);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }

        transaction.replace(ResUtils.viewId("m4399_fragment_container"), fragment).commitAllowingStateLoss();
    }

    /**
     * Start a {@code AbsActivity or its subclass}.
     *
     * @param src      The activity to start from
     * @param activity Sub class of {@code AbsActivity}
     * @return A wrapper helping to start {@code AbsActivity}.
     */
    public static ActivityLauncher builder(Activity src, Class<? extends AbsActivity> activity) {
        // Returns a fluent launcher; nothing is started until its start method is called.
        return new ActivityLauncher(src, activity);
    }

    public final static class ActivityLauncher {
        private Activity activity;
        private Intent intent;
        /**
         * Collects the arguments from the put methods; start attaches them to the intent.
         */
        private Bundle args;

        ActivityLauncher(Activity activity, Class<? extends AbsActivity> clz) {
            this.activity = activity;
            this.args = new Bundle();
            this.intent = new Intent(activity, clz);
        }

        public ActivityLauncher setLayout(int layout) {
            this.intent.putExtra(AbsActivity.KEY_ACTIVITY_LAYOUT, layout);
            return this;
        }

        public ActivityLauncher setTheme(int theme) {
            this.intent.putExtra(AbsActivity.KEY_ACTIVITY_THEME, theme);
            return this;
        }

        public ActivityLauncher setEntryFragment(Class<? extends AbsFragment> clz) {
            this.intent.putExtra(AbsActivity.KEY_ENTRY_FRAGMENT, clz.getName());
            return this;
        }

        public ActivityLauncher putString(String key, String value) {
            this.args.putString(key, value);
            return this;
        }

        /**
         * putInt and putBoolean take boxed values, so a null value throws NullPointerException on
         * unboxing.
         */
        public ActivityLauncher putInt(String key, Integer value) {
            this.args.putInt(key, value);
            return this;
        }

        public ActivityLauncher putBoolean(String key, Boolean value) {
            this.args.putBoolean(key, value);
            return this;
        }

        public ActivityLauncher putSerializable(String key, Serializable value) {
            this.args.putSerializable(key, value);
            return this;
        }

        /**
         * Replaces the whole Bundle, so earlier puts are lost and later puts go into the new one.
         * For example, putString("a", "1").setArgs(b) keeps only b's contents plus any later puts.
         */
        public ActivityLauncher setArgs(Bundle args) {
            this.args = args;
            return this;
        }

        /**
         * Launches only when ActivityChecker accepts the source activity; otherwise the call does
         * nothing.
         */
        public void start() {
            if (ActivityChecker.isValid(activity)) {
                intent.putExtra(AbsActivity.KEY_PASSTHROUGH_ARGS, this.args);
                ToastUtils.startActivity(activity, intent);
            }
        }
    }
}
