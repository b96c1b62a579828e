/*
 * Chart view base that gives subclasses default chart padding arrays, one for bar and line charts
 * and one for pie charts, with values written in dp and converted to pixels.
 */
package com.belsavex.weifeng.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.view.ChartView;

/**
 * 统一图表基类
 *
 */
public class DemoView extends ChartView {

    public DemoView(Context context) {
        super(context);
    }

    public DemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DemoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 柱状图或折线图的图距
     */
    protected int[] getBarLnDefaultSpadding() {
        // Builds a new array on each call, converting each dp value at the screen density of the
        // view's context.
        return new int[]{
                DensityUtil.dip2px(getContext(), 24),
                DensityUtil.dip2px(getContext(), 26),
                DensityUtil.dip2px(getContext(), 14),
                DensityUtil.dip2px(getContext(), 8)
        };
    }

    /**
     * 获取饼图的默认图距
     */
    protected int[] getPieDefaultSpadding() {
        // Same conversion, with a much larger 65 dp in the second slot than in the others.
        return new int[]{
                DensityUtil.dip2px(getContext(), 20),
                DensityUtil.dip2px(getContext(), 65),
                DensityUtil.dip2px(getContext(), 20),
                DensityUtil.dip2px(getContext(), 20)
        };
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
