/*
 * Binds views found in the source by resource id to the fields of a CalibrationActivity target,
 * and gives three of them a click listener that routes into the target's onViewClicked. bind must
 * run before the target uses those fields, and unbind clears them again.
 */
package com.belsavex.weifeng.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belsavex.weifeng.R;

public class CalibrationActivity$$ViewBinder<T extends com.belsavex.weifeng.activity.CalibrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup, so a missing id fails here rather than leaving a null field; the string
    // only names the field for that failure message.
    view = finder.findRequiredView(source, R.id.app_toolbar_title_tv, "field 'appToolbarTitleTv'");
    target.appToolbarTitleTv = finder.castView(view, R.id.app_toolbar_title_tv, "field 'appToolbarTitleTv'");
    // The same local view is reused for each lookup, so the listener must be attached before the
    // next lookup overwrites it.
    view = finder.findRequiredView(source, R.id.enter_sixside_calibration, "field 'enterSixsideCalibration' and method 'onViewClicked'");
    target.enterSixsideCalibration = finder.castView(view, R.id.enter_sixside_calibration, "field 'enterSixsideCalibration'");
    // ButterKnife's debouncing listener keeps rapid repeated taps from triggering onViewClicked
    // more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.enter_gyro_calibration, "field 'enterGyroCalibration' and method 'onViewClicked'");
    target.enterGyroCalibration = finder.castView(view, R.id.enter_gyro_calibration, "field 'enterGyroCalibration'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.calibration_310wuhan_tx, "field 'caliWuhan310Btn' and method 'onViewClicked'");
    target.caliWuhan310Btn = finder.castView(view, R.id.calibration_310wuhan_tx, "field 'caliWuhan310Btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.appToolbarTitleTv = null;
    target.enterSixsideCalibration = null;
    target.enterGyroCalibration = null;
    target.caliWuhan310Btn = null;
  }
}
