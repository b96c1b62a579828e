/*
 * Plots two gimbal axes, yaw from euler[2] and pitch from euler[1] (each divided by 100), against
 * a time axis in seconds. It draws them with either a straight-segment LineChart or a SplineChart,
 * and isStraight picks which one is filled, rendered, animated and sent taps. chartDataSet
 * rebuilds the series lists and the shared labels list. A background thread reveals the series one
 * at a time through postInvalidate. A Timer moves both charts' vertical DyLine every 100 ms until
 * stopDylineRun resets it. Taps on a point draw a focus mark and a tooltip listing every series'
 * value at that index, and record selectedPointId and isSelectedPoint.
 */
package com.belsavex.weifeng.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;
import com.belsavex.weifeng.utils.UtilsWF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineChart;
import org.xclcharts.chart.SplineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.event.click.PointPosition;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.info.AnchorDataPoint;

/**
 * Implements Runnable so the thread built in initView can run the series-reveal animation off the
 * UI thread.
 */
public class LineChart02View extends DemoView implements Runnable {
	private String TAG = "LineChart02View";
	public LineChart chart = new LineChart();
	public SplineChart chartS = new SplineChart();
	/**
	 * Starts true, so construction always configures the line chart; chartDataSet overwrites it
	 * for later renders and taps.
	 */
	private boolean isStraight = true; //推拉直线折线
	/**
	 * Keeps at most one decimal, e.g. 2.5 gives "2.5" and 3.0 gives "3"; used for time labels and
	 * tooltip values.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("#.#");//格式化显示
	/**
	 * Category labels given to both charts; chartDataSet swaps in a new list and passes it to both
	 * charts again.
	 */
	private LinkedList<String> labels = new LinkedList<String>();
	/**
	 * After chartDataSet each list holds two series, yaw first and pitch second; tap handling
	 * indexes them by the record's data ID.
	 */
	private LinkedList<LineData> chartData = new LinkedList<LineData>();
	private LinkedList<SplineData> chartSData = new LinkedList<SplineData>();
	private Thread initThread;
	/**
	 * One paint shared by every tooltip line, restyled to white 10 dp text on each tap that hits a
	 * point.
	 */
	private Paint mPaintTooltips = new Paint(Paint.SUBPIXEL_TEXT_FLAG);
	/**
	 * Set to video_duration when points exist, else 0; spline x positions and the spline category
	 * axis run from 0 to this value.
	 */
	public double max;
	/**
	 * At most one DyLine timer exists; startDylineRun cancels any earlier one before making its
	 * own.
	 */
	private Timer timer;
	List<AnchorDataPoint> mAnchorSet = new ArrayList<AnchorDataPoint>();
	/**
	 * Index of the tapped point within its series, kept after a miss; isSelectedPoint turns true
	 * on a hit and false on a miss.
	 */
	private int selectedPointId;
	private boolean isSelectedPoint;

	/**
	 * Every constructor ends in initView, so the chart is configured and the animation thread
	 * started however the view is created.
	 */
	public LineChart02View(Context context) {
		super(context);
		initView();
	}

	public LineChart02View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public LineChart02View(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * The thread is created before either init method because both start it; at construction
	 * isStraight is still true, so the line branch runs.
	 */
	public void initView() {
		restTouchBind();
		initThread = new Thread(this);
		if (isStraight) {
			initLineView();
		} else {
			initSplineView();
		}
	}

	public int getSelectedPointId() {
		return selectedPointId;
	}

	public boolean isSelectedPoint() {
		return isSelectedPoint;
	}

	/**
	 * Lets callers clear the selection flag without a tap, e.g. after acting on selectedPointId.
	 */
	public void setIsSelectedPoint(boolean isSelectedPoint) {
		this.isSelectedPoint = isSelectedPoint;
	}

	/**
	 * A Thread can be started only once, so calling this after initLineView has started initThread
	 * throws IllegalThreadStateException.
	 */
	private void initSplineView() {
		chartSRender();
		bindTouch(this, chartS); //绑定手势滑动事件
		if (initThread != null) {
			initThread.start();//开线程
		}
	}

	private void initLineView() {
		chartRender();
		bindTouch(this, chart); //绑定手势滑动事件
		if (initThread != null) {
			initThread.start();//开线程
		}

	}

	/**
	 * Configures the spline chart with a fixed data axis from -180 to 180 in steps of 60, which
	 * gives seven ticks: -180, -120, -60, 0, 60, 120, 180. It also sets white tick text,
	 * highlight-colored axes, item clicks, a DyLine and closed axes. Any exception is logged,
	 * which leaves the setup stopped partway.
	 */
	private void chartSRender() {
		try {
			int[] barLnDefaultSpadding = getBarLnDefaultSpadding();
			chartS.setPadding(barLnDefaultSpadding[0], barLnDefaultSpadding[1], barLnDefaultSpadding[2], barLnDefaultSpadding[3]);
			//标签集合
			chartS.setCategories(labels);
			//数据集合
			chartS.setDataSource(chartSData);
			//坐标系是否可以拖动，或是固定的
			chartS.disableScale();
			//数据轴最大值
			chartS.getDataAxis().setAxisMax(180);
			//数据轴最小值
			chartS.getDataAxis().setAxisMin(-180);
			//数据轴刻度间隔
			chartS.getDataAxis().setAxisSteps(60);
			// Starts at 0 and is set to max by chartDataSet and at the end of the spline animation.
			chartS.setCategoryAxisMax(0);
			//设置数据轴文字大小
			chartS.getDataAxis().getTickLabelPaint().setTextSize(UtilsWF.dip2px(getContext(), 10));
			chartS.getDataAxis().setDetailModeSteps(3);
			//数据轴刻度文字颜色
			chartS.getDataAxis().getTickLabelPaint().setColor(Color.WHITE);
			//数据轴线
			chartS.getDataAxis().getAxisPaint().setColor(Color.WHITE);
			//不显示轴标准线
			chartS.getDataAxis().disableddAxisStd();
			//标签轴刻度文字颜色
			chartS.getCategoryAxis().getTickLabelPaint().setColor(Color.WHITE);
			chartS.getCategoryAxis().getTickLabelPaint().setTextSize(UtilsWF.dip2px(getContext(), 10));
			//标签轴线
			chartS.getCategoryAxis().getAxisPaint().setColor(Color.WHITE);
			//背景网格
			chartS.getPlotGrid().showHorizontalLines();
			//坐标轴位置
			chartS.setDataAxisLocation(XEnum.AxisLocation.LEFT);
			chartS.setCategoryAxisLocation(XEnum.AxisLocation.BOTTOM);
			chartS.getCategoryAxis().showTickMarks();
			chartS.getCategoryAxis().setVerticalTickPosition(XEnum.VerticalAlign.BOTTOM);
			chartS.getClipExt().setExtRight(0f);
			//激活点击监听
			chartS.ActiveListenItemClick();
			//扩大点击监听范围
			chartS.extPointClickRange(7);
			chartS.showClikedFocus();
			// Alpha 0x90 (144 of 255) over black gives a translucent tooltip background.
			chartS.getToolTip().getBackgroundPaint().setColor(Color.parseColor("#90000000"));
			chartS.getToolTip().setInfoStyle(XEnum.DyInfoStyle.ROUNDRECT);
			chartS.getPlotLegend().getPaint().setTextSize(UtilsWF.dip2px(getContext(), 10));
			chartS.getDataAxis().getAxisPaint().setStrokeWidth(2);
			chartS.getDataAxis().hideTickMarks();
			chartS.getDataAxis().showAxisLabels();//坐标刻度
			chartS.getDataAxis().getAxisPaint().setColor(getResources().getColor(R.color.highLightCamColor));
			chartS.getCategoryAxis().getAxisPaint().setStrokeWidth(2);
			chartS.getCategoryAxis().hideTickMarks();
			chartS.getCategoryAxis().getAxisPaint().setColor(getResources().getColor(R.color.highLightCamColor));
			//设置数据轴文字格式
			chartS.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				@Override
				public String textFormatter(String value) {
					//解析double值 然后格式化
					Double d_val = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(d_val);
				}
			});
			//对点进行格式化显示
			chartS.setItemLabelFormatter(new IFormatterDoubleCallBack() {
				@Override
				public String doubleFormatter(Double value) {
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(value);
				}
			});
			//显示Dyline(竖向标记线)
			chartS.showDyLine();
			chartS.getDyLine().setDyLineStyle(XEnum.DyLineStyle.Vertical);
			//是否使用一并关闭轴线与刻度的显示(显示边框)
			chartS.setAxesClosed(true);
			// Comes after the zero right extension set earlier, so 150 is the value that stays.
			chartS.getClipExt().setExtRight(150f);
			chartS.getClipExt().setExtTop(150f);
			//启用下面方法后，仅对手指拖动时起作用
			chartS.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			chartS.disablePanMode();//关闭平移
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both charts receive the size, so either can be shown, and startDylineRun reads both widths.
		chart.setChartRange(w, h);
		chartS.setChartRange(w, h);
	}

	/**
	 * Mirrors chartSRender for the line chart, adding the first-tick and axis-intersect settings.
	 * Unlike the spline chart, it has no category axis maximum, because the line chart spaces
	 * values by their index among the labels.
	 */
	private void chartRender() {
		try {
			int[] barLnDefaultSpadding = getBarLnDefaultSpadding();

			chart.setPadding(barLnDefaultSpadding[0], barLnDefaultSpadding[1], barLnDefaultSpadding[2], barLnDefaultSpadding[3]);
			//标签集合
			chart.setCategories(labels);
			//数据集合
			chart.setDataSource(chartData);
			//坐标系是否可以拖动，或是固定的
			chart.disableScale();
			//数据轴最大值
			chart.getDataAxis().setAxisMax(180);
			//数据轴最小值
			chart.getDataAxis().setAxisMin(-180);
			//数据轴刻度间隔
			chart.getDataAxis().setAxisSteps(60);
			//设置数据轴文字大小
			chart.getDataAxis().getTickLabelPaint().setTextSize(UtilsWF.dip2px(getContext(), 10));
			chart.getDataAxis().setDetailModeSteps(3);
			//数据轴刻度文字颜色
			chart.getDataAxis().getTickLabelPaint().setColor(Color.WHITE);
			//数据轴线
			chart.getDataAxis().getAxisPaint().setColor(Color.WHITE);
			//不显示轴标准线
			chart.getDataAxis().disableddAxisStd();
			//标签轴刻度文字颜色
			chart.getCategoryAxis().getTickLabelPaint().setColor(Color.WHITE);
			chart.getCategoryAxis().getTickLabelPaint().setTextSize(UtilsWF.dip2px(getContext(), 10));
			//标签轴线
			chart.getCategoryAxis().getAxisPaint().setColor(Color.WHITE);
			//背景网格
			chart.getPlotGrid().showHorizontalLines();
			//坐标轴位置
			chart.setDataAxisLocation(XEnum.AxisLocation.LEFT);
			chart.setCategoryAxisLocation(XEnum.AxisLocation.BOTTOM);
			chart.setXCoordFirstTickmarksBegin(false);
			chart.getCategoryAxis().showTickMarks();
			chart.getCategoryAxis().setVerticalTickPosition(XEnum.VerticalAlign.BOTTOM);
			chart.getClipExt().setExtRight(0f);
			//激活点击监听
			chart.ActiveListenItemClick();
			//扩大点击监听范围
			chart.extPointClickRange(7);
			chart.showClikedFocus();
			chart.getToolTip().getBackgroundPaint().setColor(Color.parseColor("#90000000"));
			chart.getToolTip().setInfoStyle(XEnum.DyInfoStyle.ROUNDRECT);
			chart.getPlotLegend().getPaint().setTextSize(UtilsWF.dip2px(getContext(), 10));
			chart.getDataAxis().getAxisPaint().setStrokeWidth(2);
			chart.getDataAxis().hideTickMarks();
			chart.getDataAxis().showAxisLabels();//坐标刻度
			chart.getDataAxis().getAxisPaint().setColor(getResources().getColor(R.color.highLightCamColor));
			chart.getCategoryAxis().getAxisPaint().setStrokeWidth(2);
			chart.getCategoryAxis().hideTickMarks();
			chart.getCategoryAxis().getAxisPaint().setColor(getResources().getColor(R.color.highLightCamColor));

			//设置数据轴文字格式
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				@Override
				public String textFormatter(String value) {
					//解析double值 然后格式化
					Double d_val = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(d_val);
				}
			});
			//对点进行格式化显示
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
				@Override
				public String doubleFormatter(Double value) {
					DecimalFormat df = new DecimalFormat("#0");
					return df.format(value);
				}
			});
			chart.setLineAxisIntersectVisible(true);
			//显示Dyline(竖向标记线)
			chart.showDyLine();
			chart.getDyLine().setDyLineStyle(XEnum.DyLineStyle.Vertical);

			//是否使用一并关闭轴线与刻度的显示(显示边框)
			chart.setAxesClosed(true);
			chart.getClipExt().setExtRight(150f);
			chart.getClipExt().setExtTop(150f);
			//启用下面方法后，仅对手指拖动时起作用
			chart.setPlotPanMode(XEnum.PanMode.HORIZONTAL);
			chart.disablePanMode();//关闭平移
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 画线
	 */
	public void chartDataSet(ArrayList<CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint> list, int video_duration, boolean isStraight) {
		// With no points, max stays 0; the spline chart takes it as the category axis maximum.
		if (list.size() == 0) {
			max = 0;
		} else {
			max = video_duration;
		}
		// The flag must change before the next render or tap, and it picks which series list is
		// rebuilt below.
		this.isStraight = isStraight;
		// Both lists are cleared, so the chart not in use holds no stale series.
		chartData.clear();
		chartSData.clear();
		if (isStraight) {
			LinkedList<Double> yawValues = new LinkedList<Double>();
			LinkedList<Double> pitchValues = new LinkedList<Double>();
			for (int i = 0; i < list.size(); i++) {
				// The cast applies before the division, so fractions survive, e.g. euler[2] = 4550
				// gives 45.5 and -1025 gives -10.25.
				yawValues.add((double) list.get(i).euler[2] / 100);
				pitchValues.add((double) list.get(i).euler[1] / 100);
			}
			// Yaw is drawn in blue and pitch in amber; these two series make up all of chartData.
			LineData lineData1 = new LineData(getContext().getString(R.string.yaw_axis), yawValues, Color.rgb(35, 162, 208));
			LineData lineData2 = new LineData(getContext().getString(R.string.gimbal_pitch), pitchValues, Color.rgb(245, 186, 24));
			lineData1.setDotStyle(XEnum.DotStyle.DOT);
			lineData2.setDotStyle(XEnum.DotStyle.DOT);
			chartData.add(lineData1);
			chartData.add(lineData2);
		} else {
			// Sets the spline chart up, as construction did only for the line chart.
			chartSRender();
			List<PointD> linePoint1 = new ArrayList<PointD>();
			List<PointD> linePoint2 = new ArrayList<PointD>();

			// Points are spread evenly over 0..max, e.g. max = 10 with 5 points gives x = 0, 2.5,
			// 5, 7.5, 10.
			int size = list.size();
			for (int i = 0; i < size; i++) {
				double xposition;
				// A lone point sits at x = 0 instead of dividing by size - 1, which would be zero.
				if (size == 1) {
					xposition = 0;
				} else {
					xposition = max / (size - 1) * i;
				}
				linePoint1.add(new PointD(xposition, (double) list.get(i).euler[2] / 100));
				linePoint2.add(new PointD(xposition, (double) list.get(i).euler[1] / 100));
			}
			SplineData sData1 = new SplineData(getContext().getString(R.string.yaw_axis), linePoint1, Color.rgb(35, 162, 208));
			SplineData sData2 = new SplineData(getContext().getString(R.string.gimbal_pitch), linePoint2, Color.rgb(245, 186, 24));
			sData1.setDotStyle(XEnum.DotStyle.DOT);
			sData2.setDotStyle(XEnum.DotStyle.DOT);
			chartSData.add(sData1);
			chartSData.add(sData2);
		}

		//标签集合
		LinkedList<String> labels = new LinkedList<String>();
		// One label per point, in seconds. Duration 7 with 4 points gives 0, 2.333, 4.667 and 7,
		// formatted as "0s", "2.3s", "4.7s" and "7s".
		for (int i = 0; i < list.size(); i++) {
			float xposition;
			if (list.size() == 1) {
				xposition = video_duration;
			} else {
				xposition = (float) video_duration / (list.size() - 1) * i;
			}
			String label = decimalFormat.format(xposition);//格式化
			// A single point yields two labels, "0s" and the full duration, e.g. "0s" and "10s".
			if (list.size() == 1) {
				labels.add("0s");
				labels.add(label + "s");
			} else {
				labels.add(label + "s");
			}
		}
		// The local list shadows the field; storing it here keeps the field, both charts and the
		// last animation step on the same list.
		this.labels = labels;
		chart.setCategories(labels);
		chartS.setCategories(labels);
		// The spline x positions run up to max, so the category axis must end at the same value.
		chartS.setCategoryAxisMax(max);
	}

	/**
	 * Only the field changes; neither chart's categories change until something passes the field
	 * to setCategories, as the last animation step does.
	 */
	public void setLabels(LinkedList<String> labels) {
		this.labels = labels;
	}

	/**
	 * Any exception from the chart library is logged rather than thrown to this method's caller.
	 */
	@Override
	public void render(Canvas canvas) {
		try {
			if (isStraight) {
				chart.render(canvas);
			} else {
				chartS.render(canvas);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * The branch is chosen when the thread runs, by isStraight at that moment.
	 */
	@Override
	public void run() {
		try {
			if (isStraight) {
				chartAnimation();
			} else {
				chartSAnimation();
			}
		} catch (Exception e) {
			Thread.currentThread().interrupt();
		}

	}

	/**
	 * Step j shows the first j + 1 series: with two series, [yaw] and then [yaw, pitch]. Only the
	 * last step sets the category maximum, shows the data axis and restores the labels. There is
	 * no delay between steps, and an empty list sets nothing.
	 */
	private void chartSAnimation() {
		try {
			int size = chartSData.size();
			for (int j = 0; j < size; j++) {
				LinkedList<SplineData> mSeries = new LinkedList<SplineData>();
				for (int i = 0; i <= j; i++) {
					mSeries.add(chartSData.get(i));
				}
				chartS.setDataSource(mSeries);
				if (j == size - 1) {
					chartS.setCategoryAxisMax(max);
					chartS.getDataAxis().show();//标签轴在放动画最后
					chartS.getDataAxis().showAxisLabels();
					chartS.setCategories(labels);
				}
				postInvalidate();//非UI线程刷新画面
			}
		} catch (Exception e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Same reveal as chartSAnimation for the line series, except that no category maximum is set
	 * on the last step.
	 */
	private void chartAnimation() {
		try {
			int size = chartData.size();
			for (int j = 0; j < size; j++) {
				LinkedList<LineData> mSeries = new LinkedList<LineData>();
				for (int i = 0; i <= j; i++) {
					mSeries.add(chartData.get(i));
				}
				chart.setDataSource(mSeries);
				if (j == size - 1) {
					chart.getDataAxis().show();//标签轴在放动画最后
					chart.getDataAxis().showAxisLabels();
					chart.setCategories(labels);
				}
				postInvalidate();//非UI线程刷新画面
			}
		} catch (Exception e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Both ACTION_DOWN and ACTION_UP run hit testing, so one tap is handled twice. Returning true
	 * keeps the view receiving the rest of each gesture after the superclass has seen the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
			float x = event.getX();
			float y = event.getY();
			if (isStraight) {
				triggerClick(x, y);
			} else {
				triggerSplineClick(x, y);
			}
		}
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Number of 100 ms ticks since startDylineRun, which resets it to 0.
	 */
	int dylineIndex = 0;

	/**
	 * timePoint is the start time in milliseconds since the epoch, and duration is the video
	 * length in seconds. Each tick moves the line by plot width / (duration × 10), with the plot
	 * taken as chart width minus 38 dp and starting 24 dp from the left. For example, a 1000 px
	 * plot and 10 s gives 10 px per tick.
	 */
	public void startDylineRun(Long timePoint, int duration) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		dylineIndex = 0;
		timer = new Timer("DylineTimer");
		// 已经过的时间，以100ms为单位
		float xpoint = (System.currentTimeMillis() - timePoint) / 100;
		float width = chart.getWidth() - DensityUtil.dip2px(getContext(), 38);
		float widthS = chartS.getWidth() - DensityUtil.dip2px(getContext(), 38);
		float x = chart.getLeft() + DensityUtil.dip2px(getContext(), 24) + width / duration / 10 * xpoint;
		float xS = chartS.getLeft() + DensityUtil.dip2px(getContext(), 24) + widthS / duration / 10 * xpoint;
		// The first tick runs immediately and then every 100 ms. It runs on the Timer's thread,
		// hence postInvalidate, and both charts' lines move so either chart can be shown.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (chart.getDyLineVisible() || chartS.getDyLineVisible()) {
					chart.getDyLine().setCurrentXY(x + width / duration / 10 * dylineIndex, 200);
					chartS.getDyLine().setCurrentXY(xS + widthS / duration / 10 * dylineIndex, 200);
					dylineIndex++;
					if (chart.getDyLine().isInvalidate() || chartS.getDyLine().isInvalidate()) {
						postInvalidate();
					}
				}
			}
		}, 0, 100);
	}

	/**
	 * Calls invalidate rather than postInvalidate, so it must run on the UI thread; it parks both
	 * DyLines at (0, 0).
	 */
	public void stopDylineRun() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		chart.getDyLine().setCurrentXY(0, 0);
		chartS.getDyLine().setCurrentXY(0, 0);
		invalidate();
	}

	/**
	 * Runs only while item clicks are active, as chartRender enables them. A miss clears
	 * isSelectedPoint and redraws. A hit draws a red focus dot at 1.5 times the point radius and
	 * builds the tooltip at the tap.
	 */
	private void triggerClick(float x, float y) {
		if (!chart.getListenItemClickStatus()) return;
		PointPosition record = chart.getPositionRecord(x, y);
		if (null == record) {
			isSelectedPoint = false;
			invalidate();
			return;
		}
		isSelectedPoint = true;
		LineData lData = chartData.get(record.getDataID());
		List<Double> lPointList = lData.getLinePoint();
		Double lPosDetail = lPointList.get(record.getDataChildID());
		selectedPointId = record.getDataChildID();
		float r = record.getRadius();
		chart.showFocusPointF(record.getPosition(), r + 0.5f * r);
		chart.getFocusPaint().setStyle(Paint.Style.FILL);
		chart.getFocusPaint().setStrokeWidth(3);
		chart.getFocusPaint().setColor(Color.RED);
		mPaintTooltips.setColor(Color.WHITE);
		mPaintTooltips.setTextSize(UtilsWF.dip2px(getContext(), 10));
		// The last point lies at the right end of the time axis, so its tooltip is placed 180 px
		// left of the tap.
		if (record.getDataChildID() == lData.getLinePoint().size() - 1) {
			chart.getToolTip().setCurrentXY(x - 180, y);
		} else {
			chart.getToolTip().setCurrentXY(x, y);
		}
		int datachild = record.getDataChildID();
		// The tooltip lists every series at the same point index, not just the tapped one, e.g.
		// one "label: 45.5" line for yaw and one for pitch. Series too short for the index are
		// skipped.
		for (LineData lineData : chartData) {
			if (datachild < lineData.getLinePoint().size()) {
				Double value = lineData.getLinePoint().get(datachild);
				String pointValue = decimalFormat.format(value);
				chart.getToolTip().addToolTip(lineData.getLabel() + ": " + pointValue, mPaintTooltips);
			}
		}
		invalidate();
	}

	/**
	 * Works like triggerClick, but for spline series, whose points are PointD values read through
	 * y.
	 */
	private void triggerSplineClick(float x, float y) {
		if (!chartS.getListenItemClickStatus()) return;
		PointPosition record = chartS.getPositionRecord(x, y);
		if (null == record) {
			isSelectedPoint = false;
			invalidate();
			return;
		}
		//根据记录位置取得关联的数据索引与具体数值
		if (record.getDataID() >= chartSData.size()) return;
		isSelectedPoint = true;
		SplineData lData = chartSData.get(record.getDataID());
		List<PointD> lPointList = lData.getLineDataSet();
		int dataChildID = record.getDataChildID();
		selectedPointId = record.getDataChildID();
		int i = 0;
		// Walks to the tapped index, does the focus and tooltip work for that one point, then
		// breaks.
		for (PointD lPosDetail : lPointList) {
			if (dataChildID != i) {
				i++;
				continue;
			}

			float r = record.getRadius();
			chartS.showFocusPointF(record.getPosition(), r + 0.5f * r);
			chartS.getFocusPaint().setStyle(Paint.Style.FILL);
			chartS.getFocusPaint().setStrokeWidth(3);
			chartS.getFocusPaint().setColor(Color.RED);
			mPaintTooltips.setColor(Color.WHITE);
			mPaintTooltips.setTextSize(UtilsWF.dip2px(getContext(), 10));
			if (dataChildID == lData.getLineDataSet().size() - 1) {
				chartS.getToolTip().setCurrentXY(x - 180, y);
			} else {
				chartS.getToolTip().setCurrentXY(x, y);
			}
			for (SplineData lineData : chartSData) {
				if (dataChildID < lineData.getLineDataSet().size()) {
					Double value = lineData.getLineDataSet().get(dataChildID).y;
					String pointValue = decimalFormat.format(value);
					chartS.getToolTip().addToolTip(lineData.getLabel() + ": " + pointValue, mPaintTooltips);

				}
			}
			// Overrides the 0x90 alpha set in chartSRender with 100, and the new alpha stays until
			// chartSRender runs again from chartDataSet.
			chartS.getToolTip().getBackgroundPaint().setAlpha(100);
			invalidate();
			break;
		}
	}

}
