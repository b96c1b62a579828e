// Stand-in (org.xclcharts, not served by any registry): what XCL-Charts' LineChart and SplineChart
// share here. It keeps the series, categories and data-axis range it is given and draws them plainly
// into the range set by setChartRange: grid, axes, axis labels, legend, one polyline per series, the
// vertical marker line, the tapped point and its tooltip. Style setters this plain drawing has no
// use for take their value and ignore it.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;

import java.util.ArrayList;
import java.util.List;

public abstract class LnChart<T extends LnData> {
  private static final float DOT_RADIUS = 5f;
  List<T> dataSource = new ArrayList<T>();
  private List<String> categories = new ArrayList<String>();
  private float width, height, padLeft, padTop, padRight, padBottom, clickRange, focusRadius;
  private final DataAxis dataAxis = new DataAxis();
  private final Axis categoryAxis = new Axis();
  private final PlotGrid plotGrid = new PlotGrid();
  private final ClipExt clipExt = new ClipExt();
  private final ToolTip toolTip = new ToolTip();
  private final PlotLegend plotLegend = new PlotLegend();
  private final DyLine dyLine = new DyLine();
  private final Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean listenItemClick, showClickedFocus, dyLineVisible, axesClosed;
  private PointF focusPoint;

  LnChart() {
    linePaint.setStrokeWidth(3);
  }

  /** The x value drawn at the right end of the plot (x values start at 0). */
  abstract double xMax();

  public void setPadding(float left, float top, float right, float bottom) {
    padLeft = left;
    padTop = top;
    padRight = right;
    padBottom = bottom;
  }

  /** The list itself is kept, so later changes to it show on the next render. */
  public void setCategories(List<String> categories) {
    this.categories = categories;
  }

  /** The list itself is kept, so later changes to it show on the next render. */
  public void setDataSource(List<T> dataSource) {
    this.dataSource = dataSource;
  }

  public void setChartRange(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public float getWidth() {
    return width;
  }

  public float getLeft() {
    return 0;
  }

  public DataAxis getDataAxis() {
    return dataAxis;
  }

  public Axis getCategoryAxis() {
    return categoryAxis;
  }

  public PlotGrid getPlotGrid() {
    return plotGrid;
  }

  public ClipExt getClipExt() {
    return clipExt;
  }

  public ToolTip getToolTip() {
    return toolTip;
  }

  public PlotLegend getPlotLegend() {
    return plotLegend;
  }

  public DyLine getDyLine() {
    return dyLine;
  }

  public Paint getFocusPaint() {
    return focusPaint;
  }

  public void disableScale() {
  }

  public void disablePanMode() {
  }

  public void setPlotPanMode(XEnum.PanMode mode) {
  }

  /** The data axis is always drawn on the left and the category axis at the bottom. */
  public void setDataAxisLocation(XEnum.AxisLocation location) {
  }

  public void setCategoryAxisLocation(XEnum.AxisLocation location) {
  }

  /** Point values are not drawn as labels here. */
  public void setItemLabelFormatter(IFormatterDoubleCallBack callBack) {
  }

  /** Closed axes also draw the top and right edges of the plot. */
  public void setAxesClosed(boolean closed) {
    axesClosed = closed;
  }

  public void ActiveListenItemClick() {
    listenItemClick = true;
  }

  public boolean getListenItemClickStatus() {
    return listenItemClick;
  }

  public void extPointClickRange(int range) {
    clickRange = range;
  }

  public void showClikedFocus() {
    showClickedFocus = true;
  }

  public void showFocusPointF(PointF point, float radius) {
    focusPoint = point;
    focusRadius = radius;
  }

  public void showDyLine() {
    dyLineVisible = true;
  }

  public boolean getDyLineVisible() {
    return dyLineVisible;
  }

  private float yPx(double value) {
    double span = dataAxis.max - dataAxis.min;
    float bottom = height - padBottom;
    return span <= 0 ? bottom : bottom - (float) ((value - dataAxis.min) / span) * (bottom - padTop);
  }

  private PointF position(T data, int i) {
    double xMax = xMax();
    float fx = xMax > 0 ? (float) (data.x(i) / xMax) : 0;
    return new PointF(padLeft + fx * (width - padRight - padLeft), yPx(data.y(i)));
  }

  /** The point within its dot radius plus the click range of (x, y), or null (which clears the focus). */
  public PointPosition getPositionRecord(float x, float y) {
    focusPoint = null;
    for (int s = 0; s < dataSource.size(); s++) {
      T data = dataSource.get(s);
      for (int i = 0; i < data.size(); i++) {
        PointF p = position(data, i);
        if (Math.hypot(p.x - x, p.y - y) <= DOT_RADIUS + clickRange) {
          return new PointPosition(s, i, DOT_RADIUS, p);
        }
      }
    }
    return null;
  }

  public void render(Canvas canvas) {
    if (width <= 0 || height <= 0) {
      return;
    }
    float left = padLeft, top = padTop, right = width - padRight, bottom = height - padBottom;
    Paint label = dataAxis.tickLabelPaint;
    label.setTextAlign(Paint.Align.RIGHT);
    int steps = dataAxis.steps > 0 ? (int) Math.floor((dataAxis.max - dataAxis.min) / dataAxis.steps + 1e-9) : 1;
    for (int k = 0; k <= steps; k++) {
      double value = dataAxis.steps > 0 ? dataAxis.min + k * dataAxis.steps : (k == 0 ? dataAxis.min : dataAxis.max);
      float y = yPx(value);
      if (plotGrid.horizontalLines) {
        canvas.drawLine(left, y, right, y, plotGrid.paint);
      }
      if (dataAxis.tickMarks) {
        canvas.drawLine(left - 6, y, left, y, dataAxis.axisPaint);
      }
      String text = String.valueOf(value);
      canvas.drawText(dataAxis.formatter == null ? text : dataAxis.formatter.textFormatter(text),
          left - 8, y + label.getTextSize() / 3, label);
    }
    label = categoryAxis.tickLabelPaint;
    label.setTextAlign(Paint.Align.CENTER);
    int n = categories.size();
    for (int i = 0; i < n; i++) {
      float x = n == 1 ? left : left + (right - left) * i / (n - 1);
      if (categoryAxis.tickMarks) {
        canvas.drawLine(x, bottom, x, bottom + 6, categoryAxis.axisPaint);
      }
      canvas.drawText(categories.get(i), x, bottom + label.getTextSize() + 4, label);
    }
    canvas.drawLine(left, top, left, bottom, dataAxis.axisPaint);
    canvas.drawLine(left, bottom, right, bottom, categoryAxis.axisPaint);
    if (axesClosed) {
      canvas.drawLine(left, top, right, top, categoryAxis.axisPaint);
      canvas.drawLine(right, top, right, bottom, dataAxis.axisPaint);
    }
    float legendX = left;
    for (T data : dataSource) {
      linePaint.setColor(data.color);
      PointF last = null;
      for (int i = 0; i < data.size(); i++) {
        PointF p = position(data, i);
        if (last != null) {
          canvas.drawLine(last.x, last.y, p.x, p.y, linePaint);
        }
        if (data.dotStyle != null) {
          canvas.drawCircle(p.x, p.y, DOT_RADIUS, linePaint);
        }
        last = p;
      }
      plotLegend.paint.setColor(data.color);
      canvas.drawText(String.valueOf(data.getLabel()), legendX, top - 4, plotLegend.paint);
      legendX += plotLegend.paint.measureText(String.valueOf(data.getLabel())) + 20;
    }
    if (dyLineVisible && dyLine.x > 0) {
      canvas.drawLine(dyLine.x, top, dyLine.x, bottom, dyLine.paint);
    }
    if (showClickedFocus && focusPoint != null) {
      canvas.drawCircle(focusPoint.x, focusPoint.y, focusRadius, focusPaint);
    }
    toolTip.draw(canvas);
  }

  public static class Axis {
    final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean tickMarks = true;

    public Paint getTickLabelPaint() {
      return tickLabelPaint;
    }

    public Paint getAxisPaint() {
      return axisPaint;
    }

    public void showTickMarks() {
      tickMarks = true;
    }

    public void hideTickMarks() {
      tickMarks = false;
    }

    /** Category labels are always drawn below the axis. */
    public void setVerticalTickPosition(XEnum.VerticalAlign align) {
    }
  }

  /** The data axis: labels from min to max every steps (just min and max without steps). */
  public static class DataAxis extends Axis {
    double max = 100, min, steps;
    IFormatterTextCallBack formatter;

    public void setAxisMax(double max) {
      this.max = max;
    }

    public void setAxisMin(double min) {
      this.min = min;
    }

    public void setAxisSteps(double steps) {
      this.steps = steps;
    }

    public void setDetailModeSteps(double steps) {
    }

    public void disableddAxisStd() {
    }

    /** The axis and its labels are always drawn. */
    public void show() {
    }

    public void showAxisLabels() {
    }

    public void setLabelFormatter(IFormatterTextCallBack callBack) {
      formatter = callBack;
    }
  }

  public static class PlotGrid {
    final Paint paint = new Paint();
    boolean horizontalLines;

    PlotGrid() {
      paint.setColor(Color.GRAY);
    }

    public void showHorizontalLines() {
      horizontalLines = true;
    }
  }

  public static class ClipExt {
    public void setExtRight(float ext) {
    }

    public void setExtTop(float ext) {
    }
  }

  public static class PlotLegend {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint getPaint() {
      return paint;
    }
  }

  /** The vertical marker line; x 0 hides it. */
  public static class DyLine {
    final Paint paint = new Paint();
    float x;

    DyLine() {
      paint.setColor(Color.WHITE);
      paint.setStrokeWidth(2);
    }

    public void setDyLineStyle(XEnum.DyLineStyle style) {
    }

    private boolean moved;

    /** Only x matters for a vertical line. */
    public void setCurrentXY(float x, float y) {
      moved = moved || this.x != x;
      this.x = x;
    }

    /** Whether the line moved since the last call. */
    public boolean isInvalidate() {
      boolean result = moved;
      moved = false;
      return result;
    }
  }

  /** Lines added since the last render, drawn once in a rounded box at the current position. */
  public static class ToolTip {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> texts = new ArrayList<String>();
    private final List<Paint> paints = new ArrayList<Paint>();
    private float x, y;

    public Paint getBackgroundPaint() {
      return backgroundPaint;
    }

    public void setInfoStyle(XEnum.DyInfoStyle style) {
    }

    public void setCurrentXY(float x, float y) {
      this.x = x;
      this.y = y;
    }

    public void addToolTip(String text, Paint paint) {
      texts.add(text);
      paints.add(paint);
    }

    void draw(Canvas canvas) {
      float w = 0, h = 8;
      for (int i = 0; i < texts.size(); i++) {
        w = Math.max(w, paints.get(i).measureText(texts.get(i)));
        h += paints.get(i).getTextSize() + 4;
      }
      if (!texts.isEmpty()) {
        canvas.drawRoundRect(new RectF(x, y, x + w + 16, y + h), 8, 8, backgroundPaint);
      }
      float baseline = y + 4;
      for (int i = 0; i < texts.size(); i++) {
        baseline += paints.get(i).getTextSize();
        paints.get(i).setTextAlign(Paint.Align.LEFT);
        canvas.drawText(texts.get(i), x + 8, baseline, paints.get(i));
        baseline += 4;
      }
      texts.clear();
      paints.clear();
    }
  }
}
