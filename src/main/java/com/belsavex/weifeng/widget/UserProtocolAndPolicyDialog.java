/*
 * Wraps NormalAlertDialog. Its Builder forwards each setting to an inner
 * NormalAlertDialog.Builder. setOnclickListener turns one UserPolicyDialogOnClickListener into
 * both the left/right button listener and the content click listener. create builds the inner
 * dialog, and show and dismiss forward to it. Single mode is not exposed, so the dialog always has
 * the two buttons.
 */
package com.belsavex.weifeng.widget;

import android.content.Context;
import android.view.View;

import com.belsavex.weifeng.Interface.DialogOnClickListener;
import com.belsavex.weifeng.Interface.UserPolicyDialogOnClickListener;

/**
 * The user agreement dialog: a NormalAlertDialog whose content text can be tapped too. The listener
 * hears the two buttons and the content tap; a content tap leaves the dialog open.
 */
public class UserProtocolAndPolicyDialog {
    private final NormalAlertDialog dialog;

    private UserProtocolAndPolicyDialog(NormalAlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        /**
         * All settings are kept in this inner builder; the wrapper keeps no state of its own.
         */
        private final NormalAlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new NormalAlertDialog.Builder(context);
        }

        public Builder setWidth(float width) {
            builder.setWidth(width);
            return this;
        }

        public Builder setHeight(float height) {
            builder.setHeight(height);
            return this;
        }

        public Builder setTitleVisible(boolean titleVisible) {
            builder.setTitleVisible(titleVisible);
            return this;
        }

        public Builder setTitleText(String titleText) {
            builder.setTitleText(titleText);
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            builder.setTitleTextColor(colorRes);
            return this;
        }

        public Builder setContentText(String contentText) {
            builder.setContentText(contentText);
            return this;
        }

        public Builder setContentTextColor(int colorRes) {
            builder.setContentTextColor(colorRes);
            return this;
        }

        public Builder setLeftButtonText(String leftButtonText) {
            builder.setLeftButtonText(leftButtonText);
            return this;
        }

        public Builder setLeftButtonTextColor(int colorRes) {
            builder.setLeftButtonTextColor(colorRes);
            return this;
        }

        public Builder setRightButtonText(String rightButtonText) {
            builder.setRightButtonText(rightButtonText);
            return this;
        }

        public Builder setRightButtonTextColor(int colorRes) {
            builder.setRightButtonTextColor(colorRes);
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            builder.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return this;
        }

        /**
         * The listener is captured by all three adapters and never null-checked, so a null
         * listener is stored without complaint, but the first button or content tap then throws
         * NullPointerException.
         */
        public Builder setOnclickListener(final UserPolicyDialogOnClickListener onclickListener) {
            // Left and right taps are passed on unchanged, with the tapped view.
            builder.setOnclickListener(new DialogOnClickListener() {
                @Override
                public void clickLeftButton(View view) {
                    onclickListener.clickLeftButton(view);
                }

                @Override
                public void clickRightButton(View view) {
                    onclickListener.clickRightButton(view);
                }
            });
            // Only this call gives the content text a click listener; without setOnclickListener
            // the content has none.
            builder.setContentListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onclickListener.clickContentButton(view);
                }
            });
            return this;
        }

        /**
         * The inner dialog's views are filled now, so texts, colours, size and the content
         * listener set on this builder afterwards are not applied.
         */
        public UserProtocolAndPolicyDialog create() {
            return new UserProtocolAndPolicyDialog(builder.create());
        }
    }
}
