/*
 * Builds a dialog from the dialog_normal layout. The Builder collects texts, colour resource ids,
 * listeners and size, and create passes it to the private constructor. That constructor fills the
 * views and sizes the window once. After that the Builder is read again only by the two button
 * listeners, which look up its DialogOnClickListener at tap time, so a listener set on the Builder
 * later still takes effect. show and dismiss forward to the inner Dialog.
 */
package com.belsavex.weifeng.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belsavex.weifeng.Interface.DialogOnClickListener;
import com.belsavex.weifeng.R;

/**
 * An alert with a title, a message and either a left and a right button (reported to a
 * DialogOnClickListener) or, in single mode, one button with its own click listener. Width and
 * height are fractions of the screen; colours are colour resource ids.
 */
public class NormalAlertDialog {
    private final Dialog dialog;

    private NormalAlertDialog(final Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        // Window features must be requested before setContentView adds content, so the platform
        // title bar is removed first and the layout's own title view is used instead.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_normal);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);

        TextView title = dialog.findViewById(R.id.dialog_normal_title);
        // A hidden title is GONE, so it takes no space; its text is still set below.
        title.setVisibility(builder.titleVisible ? View.VISIBLE : View.GONE);
        setText(title, builder.titleText, builder.titleTextColor);
        TextView content = dialog.findViewById(R.id.dialog_normal_content);
        setText(content, builder.contentText, builder.contentTextColor);
        // A content tap calls contentListener and nothing else; it does not close the dialog.
        content.setOnClickListener(builder.contentListener);

        TextView left = dialog.findViewById(R.id.dialog_normal_left_btn);
        TextView right = dialog.findViewById(R.id.dialog_normal_right_btn);
        TextView single = dialog.findViewById(R.id.dialog_normal_single_btn);
        // Single mode hides the left and right buttons and shows the single one; otherwise only
        // the single button is hidden. The texts, colours and listeners of the other mode are not
        // applied.
        if (builder.singleMode) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
            setText(single, builder.singleButtonText, builder.singleButtonTextColor);
            // The single listener is attached as given, so with none set a tap does nothing, and
            // the dialog stays open unless the listener dismisses it.
            single.setOnClickListener(builder.singleListener);
        } else {
            single.setVisibility(View.GONE);
            setText(left, builder.leftButtonText, builder.leftButtonTextColor);
            setText(right, builder.rightButtonText, builder.rightButtonTextColor);
            // Each button reads onclickListener when tapped, so a dialog without one ignores the
            // taps; neither button closes the dialog by itself.
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.onclickListener != null) builder.onclickListener.clickLeftButton(v);
                }
            });
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.onclickListener != null) builder.onclickListener.clickRightButton(v);
                }
            });
        }

        // Width and height are fractions of the screen size in pixels, and the int casts truncate.
        // For example, a height fraction of 0.23 on a 2340 px tall screen gives 538.2, cut to 538
        // px.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int) (dm.widthPixels * builder.width), (int) (dm.heightPixels * builder.height));
    }

    /**
     * Sets the text, and sets the colour only for a non-zero id; 0, the Builder default, keeps the
     * layout's colour. The id is resolved as a colour state list, so a selector resource works as
     * well as a plain colour.
     */
    private static void setText(TextView view, String text, int colorRes) {
        view.setText(text);
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColorStateList(view.getContext(), colorRes));
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Defaults are 65% of the screen width, 23% of its height, a visible title, a dialog closed by
     * an outside touch and two-button mode. Texts default to null, which a TextView shows as
     * empty, and colour ids to 0.
     */
    public static class Builder {
        private final Context context;
        private float width = 0.65f;
        private float height = 0.23f;
        private boolean titleVisible = true;
        private boolean canceledOnTouchOutside = true;
        private boolean singleMode;
        private String titleText, contentText, leftButtonText, rightButtonText, singleButtonText;
        private int titleTextColor, contentTextColor, leftButtonTextColor, rightButtonTextColor, singleButtonTextColor;
        private DialogOnClickListener onclickListener;
        private View.OnClickListener singleListener;
        private View.OnClickListener contentListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Takes a fraction of the screen width, not pixels; the same holds for setHeight.
         */
        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            this.titleTextColor = colorRes;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        public Builder setContentTextColor(int colorRes) {
            this.contentTextColor = colorRes;
            return this;
        }

        public Builder setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }

        public Builder setLeftButtonTextColor(int colorRes) {
            this.leftButtonTextColor = colorRes;
            return this;
        }

        public Builder setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        public Builder setRightButtonTextColor(int colorRes) {
            this.rightButtonTextColor = colorRes;
            return this;
        }

        public Builder setOnclickListener(DialogOnClickListener onclickListener) {
            this.onclickListener = onclickListener;
            return this;
        }

        /**
         * With true, the one-button layout is used; the single text, colour and listener apply,
         * and the left and right settings are ignored.
         */
        public Builder setSingleMode(boolean singleMode) {
            this.singleMode = singleMode;
            return this;
        }

        public Builder setSingleButtonText(String singleButtonText) {
            this.singleButtonText = singleButtonText;
            return this;
        }

        public Builder setSingleButtonTextColor(int colorRes) {
            this.singleButtonTextColor = colorRes;
            return this;
        }

        public Builder setSingleListener(View.OnClickListener singleListener) {
            this.singleListener = singleListener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setContentListener(View.OnClickListener contentListener) {
            this.contentListener = contentListener;
            return this;
        }

        public NormalAlertDialog create() {
            return new NormalAlertDialog(this);
        }
    }
}
