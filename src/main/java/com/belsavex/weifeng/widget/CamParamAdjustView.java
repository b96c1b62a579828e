/*
 * Shows one adjustable parameter as a row with a title and either a value with minus and plus
 * buttons, a switch, or the value text alone, picked by the style read from XML. The constructor
 * reads the attributes, then initView inflates the row and, for the plus-and-minus style only,
 * wires the click, long-click and touch listeners. A long press starts a LongClickThread that
 * posts step messages to MyHandler, which changes paramValue on the handler's thread, while the
 * touch listener's down and up events start and stop the repeats through cancelThread. Changes
 * reach an OnParamChangedListener, and the static binding adapters expose the value as an int for
 * two-way data binding.
 */
package com.belsavex.weifeng.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import com.belsavex.weifeng.R;
import com.belsavex.weifeng.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * 单个参数调整
 */
public class CamParamAdjustView extends LinearLayout {

    private static final String TAG = "CamParamAdjustView";
    private LinearLayout adjustParamLinear;
    private Switch paramEnableSc;
    private TextView resetParamDataTx, paramDataDecreaseTx;
    private TextView paramDataPlusTx;
    private View lineView;
    /**
     * Value captured on ACTION_DOWN and put back on ACTION_CANCEL, so steps made during an aborted
     * press are undone.
     */
    float oldValue;

    public String getmTitleString() {
        return mTitleString;
    }

    //当前展示的类型
    private int style;

    /*
     *默认参数
     */
    private boolean defautParamEnable;
    /**
     * Set by init(float, ...); a long press on the value text puts paramValue back to it.
     */
    private float defaultParamValue;
    /*
     *当前参数
     */
    private boolean paramEnable;
    /**
     * Button steps keep this within min and max, but init and setParamValue store whatever they
     * are given without checking the bounds.
     */
    private float paramValue;
    //回调接口
    private OnParamChangedListener onParamChangedListener;
    //顶部标题文字
    private TextView paramTitleNameTx;
    /*
     标题文字
     */
    private String mTitleString;
    //默认标题文字
    private static final String DEFAULT_TITLE = "Title";
    //数值格式化
    private NumberFormat nf;
    //开关、文字、加减类型常量    1\2\0
    public static final int CHECK = 0x0001;
    public static final int TEXT = 0x0002;

    public static final int NORMAL = 0x0000;

    /**
     * Sleep between repeat steps in LongClickThread; at 60 ms a held button steps roughly 16 times
     * a second.
     */
    private long intervalTime = 60;//长按按钮加减频率，可以控制该值
    /**
     * Set false on ACTION_DOWN and true on ACTION_UP or ACTION_CANCEL; both the thread and
     * repeatAction check it, so messages still queued after the finger lifts change nothing.
     */
    private boolean cancelThread = true;//true表示取消线程
    /**
     * Created only in the plus-and-minus style; LongClickThread posts to it.
     */
    private MyHandler mHander;

    /**
     * Built on the thread that constructs the view, so repeatAction runs there instead of on
     * LongClickThread; the weak reference keeps queued messages from holding the view alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CamParamAdjustView> ref;

        MyHandler(CamParamAdjustView layout) {
            ref = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CamParamAdjustView layout = ref.get();
            if (layout != null) {
                layout.repeatAction(msg);
            }
        }
    }

    /**
     * Message 1 adds 1 and message 2 subtracts 1, each only inside the bounds and while
     * cancelThread is false, and the text is refreshed either way. With min 1 and value 1, message
     * 2 leaves 1 and the text shows "1". No listener is called here; the final value is reported
     * on ACTION_UP.
     */
    private void repeatAction(Message msg) {
        switch (msg.what) {
            case 1:
                if (paramValue < max && !cancelThread) {
                    paramValue++;
                }
                break;
            case 2:
                if (paramValue > min && !cancelThread) {
                    paramValue--;
                }
                break;
        }
        resetParamDataTx.setText(nf.format(paramValue));
    }

    /**
     * 加减点击事件监听
     */
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;
    private View.OnTouchListener onTouchListener;

    /**
     * @param style: 0----加减 1----开关 2----文字
     */
    public void setStyle(int style) {
        // Only switches visibility between CHECK and NORMAL; TEXT is not handled here. Click,
        // long-click and touch listeners are attached in initView, for the style read from XML,
        // not here.
        if (this.style == style) {
            return;
        }
        this.style = style;
        if (style == CHECK) {
            paramEnableSc.setVisibility(VISIBLE);
            resetParamDataTx.setVisibility(GONE);
            paramDataDecreaseTx.setVisibility(GONE);
            paramDataPlusTx.setVisibility(GONE);

        } else if (style == NORMAL) {
            paramEnableSc.setVisibility(GONE);
            resetParamDataTx.setVisibility(VISIBLE);
            paramDataDecreaseTx.setVisibility(VISIBLE);
            paramDataPlusTx.setVisibility(VISIBLE);
        }
    }

    private boolean isSwitch;

    /**
     * When false, tapping the value text skips onResetValueClicked but still sends the common
     * change callbacks.
     */
    private boolean isShowDiolg;

    public int getStyle() {
        return style;
    }

    private boolean hasLine;
    /**
     * Bounds for button and repeat steps only, defaulting to 100 and 1 from XML; the setters below
     * do not clamp the current value.
     */
    private float max, min;

    private int textColor;

    public CamParamAdjustView(Context context) {
        this(context, null);
    }

    public CamParamAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CamParamAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Attributes must be read before initView, which uses the title, value, colour, line flag and
     * style. cValue is read as an int, so XML gives a whole starting value.
     */
    public CamParamAdjustView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CamParamAdjustView, defStyleAttr, 0);
        mTitleString = ta.getString(R.styleable.CamParamAdjustView_title);
        paramValue = ta.getInt(R.styleable.CamParamAdjustView_cValue, 0);
        isSwitch = ta.getBoolean(R.styleable.CamParamAdjustView_isSwitch, false);
        isShowDiolg = ta.getBoolean(R.styleable.CamParamAdjustView_shwoDialog, true);
        hasLine = ta.getBoolean(R.styleable.CamParamAdjustView_hasLine, true);
        max = ta.getFloat(R.styleable.CamParamAdjustView_maxValue, 100);
        min = ta.getFloat(R.styleable.CamParamAdjustView_minValue, 1);
        textColor = ta.getColor(R.styleable.CamParamAdjustView_textColor, getResources().getColor(R.color.highLightCamColor));
        style = ta.getInt(R.styleable.CamParamAdjustView_style, NORMAL);
        ta.recycle();
        initView(context);
    }

    /**
     * 初始化ui
     *
     * @param defaultParamValue  --默认参数值
     * @param onParamChangedListener  --回调接口
     */
    public void init(float defaultParamValue, OnParamChangedListener onParamChangedListener) {
        // Sets both the default and the current value, so a later long press on the value text
        // returns here.
        this.defaultParamValue = defaultParamValue;
        this.paramValue = defaultParamValue;
        this.onParamChangedListener = onParamChangedListener;
        resetParamDataTx.setText(nf.format(paramValue));
        invalidate();
    }

    /**
     * 初始化
     *
     * @param defautParamEnable
     * @param onParamChangedListener
     */
    public void init(boolean defautParamEnable, OnParamChangedListener onParamChangedListener) {
        // setChecked from code leaves the switch unpressed, so the switch listener in initView
        // sends no callback for this.
        this.defautParamEnable = defautParamEnable;
        this.paramEnable = defautParamEnable;
        paramEnableSc.setChecked(defautParamEnable);
        this.onParamChangedListener = onParamChangedListener;
        invalidate();
    }


    public float getParamValue() {
        return paramValue;
    }

    /**
     * 设置当前的选项值
     */
    public void setParamValue(float paramValue) {
        // In the switch style only 0 and 1 move the switch, and 2.7 truncates to 2 and leaves it
        // as it was; the value is stored in every case.
        this.paramValue = paramValue;
        if (style == CHECK) {
            int swicVal = (int) paramValue;
             if (swicVal == 0) {
                paramEnableSc.setChecked(false);
            } else if (swicVal == 1) {
                paramEnableSc.setChecked(true);
            }
        } else {
            resetParamDataTx.setText(nf.format(paramValue));
        }
    }

    public void setmTitleString(String mTitleString) {
        this.mTitleString = mTitleString;
        paramTitleNameTx.setText(mTitleString);
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMax() {
        return max;
    }

    /**
     * 初始化UI
     *
     * @param context
     */
    private void initView(Context context) {
        // Up to two decimals with no trailing zeros: 5.0 shows "5", 2.5 shows "2.5" and 3.456
        // shows "3.46".
        nf = new DecimalFormat("#.##");
        // Inflated without a parent and added as this layout's child at the end.
        View layoutView = View.inflate(context, R.layout.cam_param_adjust_layout, null);
        paramTitleNameTx = layoutView.findViewById(R.id.param_title_name_tx);
        paramTitleNameTx.setText(mTitleString);
        adjustParamLinear = layoutView.findViewById(R.id.adjust_param_linear);
        paramDataDecreaseTx = layoutView.findViewById(R.id.param_decrease_tx);
        paramDataPlusTx = layoutView.findViewById(R.id.param_plus_tx);
        resetParamDataTx = layoutView.findViewById(R.id.reset_single_param_tx);
        paramEnableSc = layoutView.findViewById(R.id.enable_param_sc);
        resetParamDataTx.setTextColor(textColor);
        // Runs before any listener is attached, so showing the XML value reports nothing; in the
        // switch style a cValue of 1 starts it checked.
        setParamValue(paramValue);
        lineView = layoutView.findViewById(R.id.line_view);
        if (!hasLine) {
            lineView.setVisibility(GONE);
        }
        // Only a user's tap counts, because a switch changed from code is not pressed. On reports
        // 1 and off reports -1, and paramValue itself is left unchanged.
        paramEnableSc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onParamChangedListener != null && buttonView.isPressed()) {
                    if (isChecked) {
                        onParamChangedListener.onParamValueChanged(CamParamAdjustView.this, 1);
                    } else {
                        onParamChangedListener.onParamValueChanged(CamParamAdjustView.this, -1);
                    }
                }
            }
        });
        // The style from XML decides which listeners exist; setStyle later changes visibility
        // only.
        switch (style) {
            case NORMAL:
                initListener();
                // Needed before any long press, since LongClickThread posts to it.
                mHander = new MyHandler(this);
                paramDataPlusTx.setOnClickListener(onClickListener);
                paramDataDecreaseTx.setOnClickListener(onClickListener);
                paramDataPlusTx.setOnLongClickListener(onLongClickListener);
                paramDataPlusTx.setOnTouchListener(onTouchListener);
                paramDataDecreaseTx.setOnLongClickListener(onLongClickListener);
                paramDataDecreaseTx.setOnTouchListener(onTouchListener);
                // The value text gets all three listeners: a tap sends the reset callback, and a
                // long press restores the default.
                resetParamDataTx.setOnClickListener(onClickListener);
                resetParamDataTx.setOnLongClickListener(onLongClickListener);
                resetParamDataTx.setOnTouchListener(onTouchListener);
                adjustParamLinear.setVisibility(VISIBLE);
                paramEnableSc.setVisibility(GONE);
                resetParamDataTx.setVisibility(VISIBLE);
                paramDataDecreaseTx.setVisibility(VISIBLE);
                paramDataPlusTx.setVisibility(VISIBLE);
                break;

            case CHECK:
                paramEnableSc.setVisibility(VISIBLE);
                resetParamDataTx.setVisibility(GONE);
                paramDataDecreaseTx.setVisibility(GONE);
                paramDataPlusTx.setVisibility(GONE);
                break;

            // Only the value text is shown; its click listener is the field as it stands here,
            // since initListener has not run for this style.
            case TEXT:
                paramEnableSc.setVisibility(GONE);
                resetParamDataTx.setVisibility(VISIBLE);
                paramDataPlusTx.setVisibility(GONE);
                paramDataDecreaseTx.setVisibility(GONE);
                resetParamDataTx.setOnClickListener(onClickListener);
                break;
        }

        addView(layoutView);
    }

    private void initListener() {
        // After the step for the tapped view, every click reports onPressedView(false) and
        // onParamValueChanged with the current value, even when a bound stopped the step.
        // onPlushClicked fires even at max (with max 100 and value 100 it gets 100), while
        // onDecreaseClicked fires only when a step happened.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.param_decrease_tx://参数减值
                        if (paramValue > min) {
                            paramValue = paramValue - 1;
                        /*
                         *减值回调
                         */
                            if (onParamChangedListener != null) {
                                onParamChangedListener.onDecreaseClicked(CamParamAdjustView.this, paramValue);
                            }
                        }

                        break;
                    case R.id.param_plus_tx://参数加值
                        if (paramValue < max) {
                            paramValue = paramValue + 1;
                        }
                        /*
                         *加值回调
                         */
                        if (onParamChangedListener != null) {
                            onParamChangedListener.onPlushClicked(CamParamAdjustView.this, paramValue);
                        }
                        break;
                    // A tap here changes no value; it only tells the listener.
                    case R.id.reset_single_param_tx://恢复默认值
                        if (isShowDiolg) {
                            if (onParamChangedListener != null) {
                                onParamChangedListener.onResetValueClicked(CamParamAdjustView.this, paramValue);
                            }
                        }
                        break;
                }
                /*
                 *单项值修改回调
                 */
                if (onParamChangedListener != null) {
                onParamChangedListener.onPressedView(false);
                onParamChangedListener.onParamValueChanged(CamParamAdjustView.this, paramValue);
                }
                resetParamDataTx.setText(nf.format(paramValue));
            }
        };
        // Returning false leaves the long press unconsumed, so the view still performs its click
        // when the finger lifts. The thread starts for any of the three views but posts only for
        // the plus and minus buttons.
        onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getId() == R.id.reset_single_param_tx) {
                    //重置
                    paramValue = defaultParamValue;
                    resetParamDataTx.setText(nf.format(paramValue));
                }
                new Thread(new LongClickThread(v)).start();
                return false;
            }
        };
        // Returns false so the views keep their own press, click and long-click handling; this
        // listener only brackets each press.
        onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        if (onParamChangedListener != null) {
                            onParamChangedListener.onPressedView(false);
                        }
                        cancelThread = true;//终止线程
                        // Undoes the press but does not report a change, unlike ACTION_UP.
                        paramValue = oldValue;
                        resetParamDataTx.setText(nf.format(paramValue));
                        LogUtils.d(TAG, "====cancel");
                        break;

                    case MotionEvent.ACTION_UP:
                        cancelThread = true;//终止线程
                        if (onParamChangedListener != null) {
                            onParamChangedListener.onPressedView(false);
                            // Repeat steps are reported only here, once, with the value reached
                            // while holding.
                            onParamChangedListener.onParamValueChanged(CamParamAdjustView.this, paramValue);
                        }
                        resetParamDataTx.setText(nf.format(paramValue));
                        LogUtils.d(TAG, "====up");
                        break;

                    case MotionEvent.ACTION_DOWN:
                        nf.parse(resetParamDataTx.getText().toString(), new ParsePosition(0));
                        cancelThread = false;
                        // Snapshot used by ACTION_CANCEL.
                        oldValue = paramValue;
                        if (onParamChangedListener != null) {
                            onParamChangedListener.onPressedView(true);
                        }
                        LogUtils.d(TAG, "====down");
                        break;
                }
                return false;
            }
        };
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    /**
     * Loops off the main thread while the view stays pressed, posting messages rather than
     * touching views. Holding plus for about 600 ms posts some 10 messages, raising the value by
     * up to 10 before max stops it.
     */
    private class LongClickThread implements Runnable {
        private View paramDataChange;
        private int num = 0;

        private LongClickThread(View paramDataChange) {
            this.paramDataChange = paramDataChange;
        }

        @Override
        public void run() {
            while (paramDataChange.isPressed()) {
                SystemClock.sleep(intervalTime);
                switch (paramDataChange.getId()) {
                    case R.id.param_decrease_tx:
                        if (!cancelThread) {
                            mHander.sendEmptyMessage(2);
                        }
                        break;
                    case R.id.param_plus_tx:
                        if (!cancelThread) {
                            mHander.sendEmptyMessage(1);
                        }
                        break;
                }
            }
        }
    }



    /**
     * Also attaches it to the value text, replacing what initView gave it there.
     */
    public void setOnTextClickListener(OnClickListener onTextClickListener) {
        this.onClickListener = onTextClickListener;
        resetParamDataTx.setOnClickListener(onTextClickListener);
    }

    /**
     * 设置监听
     *
     * @param onParamChangedListener --回调接口
     */
    public void setOnParamChangedListener(OnParamChangedListener onParamChangedListener) {
        this.onParamChangedListener = onParamChangedListener;
    }

    /**
     * 监听接口类
     */
    public interface OnParamChangedListener {
        /**
         * Gets 1 or -1 from the switch, otherwise the current value after a click or release.
         */
        void onParamValueChanged(CamParamAdjustView paramAdjustView, float paramValue);

        void onResetValueClicked(CamParamAdjustView paramAdjustView, float paramValue);

        void onDecreaseClicked(CamParamAdjustView paramAdjustView, float paramValue);

        void onPlushClicked(CamParamAdjustView paramAdjustView, float paramValue);
        /**
         * True on touch down and false after each click, release or cancel.
         */
        void onPressedView(boolean isPressedView);
    }

    //双向绑定
    @BindingAdapter(value = "paramValueAttrChanged")
    public static void paramValueAttrChanged(CamParamAdjustView view, final InverseBindingListener listener) {
        // Replaces any listener set through init or setOnParamChangedListener, so with binding
        // only onParamValueChanged has effect and it just tells binding to read the value again. A
        // null listener is logged and the existing listener kept.
        if (listener == null) {
            LogUtils.e(TAG, "InverseBindingListener=null");
        } else {
            view.setOnParamChangedListener(new OnParamChangedListener() {
                @Override
                public void onParamValueChanged(CamParamAdjustView paramAdjustView, float paramValue) {
                    listener.onChange();
                }

                @Override
                public void onResetValueClicked(CamParamAdjustView paramAdjustView, float paramValue) {

                }

                @Override
                public void onDecreaseClicked(CamParamAdjustView paramAdjustView, float paramValue) {

                }

                @Override
                public void onPlushClicked(CamParamAdjustView paramAdjustView, float paramValue) {

                }

                @Override
                public void onPressedView(boolean isPressedView1) {

                }
            });

        }
    }

    //双向绑定
    @BindingAdapter(value = "cParamValue")
    public static void setParamValue(CamParamAdjustView view, int value) {
        // Comparing as ints keeps binding from writing back a value the view already holds: with
        // the view at 3.4 and a bound 3, nothing changes.
        if ((int) view.getParamValue() == value)
            return;
        else view.setParamValue(value);
    }

    @InverseBindingAdapter(attribute = "cParamValue")
    public static int getParamValue(CamParamAdjustView view) {
        // Truncates toward zero, so 3.9 reads as 3; the switch's callback leaves paramValue alone,
        // so in that style this returns the stored value.
        return (int) view.getParamValue();
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        // Sets the listener on this outer layout, not on the inner buttons or text.
        super.setOnClickListener(l);
    }
}
