/*
 * A Dialog assembled in one step: the Builder collects a theme, a content view and the cancelable
 * flag, and create applies them to a new BaseDialog.
 */
package cn.m4399.operate.common.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A themed dialog hosting a custom view.
 */
public class BaseDialog extends Dialog {

    /**
     * Not public, so code outside this package gets dialogs only through Builder.create.
     */
    BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults to 0, which Dialog takes as the context's default dialog theme.
         */
        private int theme;
        private View content;
        /**
         * Defaults to false, so a built dialog ignores back presses and outside touches unless
         * this is set.
         */
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setContentView(View content) {
            this.content = content;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog from the current settings, so one builder can make
         * several.
         */
        public BaseDialog create() {
            BaseDialog dialog = new BaseDialog(context, theme);
            dialog.setContentView(content);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
