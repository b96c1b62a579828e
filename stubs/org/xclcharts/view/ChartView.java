// Stand-in for XCL-Charts' ChartView (org.xclcharts, not served by any registry): a View whose
// onDraw hands the canvas to render(Canvas), which subclasses override.
package org.xclcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.xclcharts.chart.LnChart;

public class ChartView extends View {

  public ChartView(Context context) {
    super(context);
  }

  public ChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /** The stand-in neither pans nor zooms, so binding a chart to touch keeps nothing. */
  public void bindTouch(View view, LnChart<?> chart) {
  }

  public void restTouchBind() {
  }

  public void render(Canvas canvas) {
  }

  @Override
  protected void onDraw(Canvas canvas) {
    render(canvas);
  }
}
