/*
 * Base for SDK dialogs configured by a DialogBuilder parameter object. The constructor applies the
 * builder's theme. When the context passes ActivityChecker, it also stores the builder and
 * resolves the width dimension to pixels. onCreate inflates the builder's layout and then calls
 * initViews and bindEvents, in that order, so bindEvents runs after the views are set up. show
 * picks a window animation, the width is written into the window attributes on each focus change,
 * and the protected helpers look views up by id and skip any that are absent.
 */
package cn.m4399.operate.support.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkContext;

/**
 * Base dialog 的基类
 */
public abstract class AbsDialog extends Dialog {
    protected DialogBuilder params;
    /**
     * Width in pixels taken from params.widthRes. It stays 0 when widthRes is not positive, and
     * applyWidth then leaves the window width alone.
     */
    private int dialogWidth;

    public AbsDialog(@NonNull Context context, DialogBuilder params) {
        super(context, params.themeRes);

        // params and dialogWidth are assigned only in the valid-context branch; super has already
        // applied the theme either way.
        if (!ActivityChecker.isValid(context)) {
            Logger.w("Activity used to create dialog is invalid");
            return;
        } else {
            this.params = params;
            if (params.widthRes > 0) {
                dialogWidth = getContext().getResources().getDimensionPixelOffset(this.params.widthRes);
            }
        }
    }

    /**
     * Mutable parameters whose setters each return this for chaining. The defaults are the base
     * dialog theme and the normal dialog width dimension.
     */
    public static class DialogBuilder {
        public boolean cancelable = false;
        CharSequence positiveText;
        CharSequence negativeText;
        int layoutRes;
        int titleRes;
        int widthRes;
        int positiveRes;
        int negativeRes;
        int themeRes;
        /**
         * Each button's resource setter and text setter share one listener field, so the last call
         * wins. For example, setPositiveButton(id, a) followed by setPositiveText("OK", b) keeps
         * b, while both positiveRes and positiveText stay set.
         */
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        String title;
        int animStyle;

        public DialogBuilder() {
            themeRes = ResUtils.styleId("m4399.Theme.Dialog.Base");
            widthRes = ResUtils.dimenId("m4399_dialog_width_normal");
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setTheme(int themeId) {
            themeRes = themeId;
            return this;
        }

        public DialogBuilder setTitleRes(int id) {
            this.titleRes = id;
            return this;
        }

        public DialogBuilder setAnimation(int resId) {
            this.animStyle = resId;
            return this;
        }

        /**
         * Takes a dimension resource id, not pixels. A value of -1 skips width application and,
         * when no animStyle is set, selects the SDK transition window animation in show.
         */
        public DialogBuilder setWidth(int width) {
            this.widthRes = width;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setNegativeButton(int descriptionId, DialogInterface.OnClickListener listener) {
            this.negativeRes = descriptionId;
            this.negativeListener = listener;
            return this;
        }

        public DialogBuilder setContent(int layoutId) {
            this.layoutRes = layoutId;
            return this;
        }

        public DialogBuilder setPositiveButton(int descriptionId, DialogInterface.OnClickListener listener) {
            this.positiveRes = descriptionId;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeText(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public DialogBuilder setPositiveText(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContent must have been called first, because layoutRes defaults to 0, which is not a
        // layout resource.
        setContentView(params.layoutRes);
        initViews();
        bindEvents();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on every focus gain and loss, once the window exists.
        applyWidth();
    }

    /**
     * 子类的初始化方法，也可以进行相关数据绑定
     */
    protected abstract void initViews();

    /**
     * 子类的事件绑定方法
     */
    protected abstract void bindEvents();

    /**
     * Both setTitle overloads are final. They write into the layout's m4399_id_tv_dialog_title
     * view instead of the window title, and have no effect on a layout without that view.
     */
    @Override
    public final void setTitle(int titleId) {
        setTextResById(ResUtils.viewId("m4399_id_tv_dialog_title"), titleId);
    }

    protected final void setTextResById(int viewId, int textId) {
        TextView tv = findViewById(viewId);
        if (tv != null) {
            tv.setText(textId);
        }
    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike setViewShown, which uses GONE.
     */
    protected final void setViewVisibility(int viewId, boolean show) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected final void applyWidth() {
        if (params.widthRes > 0) {
            Window window = getWindow();
            if (null != window) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.width = dialogWidth;
                window.setAttributes(attrs);
            }
        }
    }

    @Override
    public void show() {
        try {
            Window window = getWindow();
            if (null != window) {
                // An explicit animStyle wins. Otherwise only a widthRes of -1 selects the SDK
                // transition animation, and any other width keeps the theme's animation.
                if (0 != params.animStyle) {
                    window.setWindowAnimations(params.animStyle);
                } else if ((params.widthRes) == -1) {
                    window.setWindowAnimations(SdkContext.getTransitionConfig().windowAnim);
                }
            }
            // Any Throwable from showing is printed and not rethrown to the caller.
            super.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void setTitle(CharSequence title) {
        setTextById(ResUtils.viewId("m4399_id_tv_dialog_title"), title);
    }

    protected final void setTextById(int viewId, CharSequence text) {
        TextView tv = findViewById(viewId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * A ViewStub removes itself from the hierarchy when inflated, so this is meant to be called
     * once per stub.
     */
    protected final void inflateStub(int stubId) {
        ViewStub vs = findViewById(stubId);
        if (vs != null) {
            vs.inflate();
        }
    }

    /**
     * Unlike the other helpers this one is not final, so subclasses may override it.
     */
    protected void setClickById(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    protected final void setViewShown(int viewId, boolean show) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
