/*
 * Binds the six-side calibration screen's views. bind looks up five views by id in the source and
 * assigns each to the matching activity field, and unbind sets the same five fields back to null.
 * bind must run once the layout holding these ids is in place, because every lookup is required.
 */
package com.belsavex.weifeng.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.belsavex.weifeng.R;

/**
 * Looks up each view by id and stores it in the activity's field. The button's click listener is
 * set by the activity itself.
 */
public class SixSideCaliActivity$$ViewBinder<T extends com.belsavex.weifeng.activity.SixSideCaliActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView throws if the id is absent from source, with the quoted field name in
   * its message. A layout that lacks any of these views therefore fails here, not later through a
   * null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.appToolbar_title_tv, "field 'appToolbarTitleTv'");
    target.appToolbarTitleTv = finder.castView(view, R.id.appToolbar_title_tv, "field 'appToolbarTitleTv'");
    view = finder.findRequiredView(source, R.id.six_side_background, "field 'sixbacground'");
    target.sixbacground = finder.castView(view, R.id.six_side_background, "field 'sixbacground'");
    view = finder.findRequiredView(source, R.id.calibration_six_side_btn_tv, "field 'calibraSixsideBtnTv'");
    target.calibraSixsideBtnTv = finder.castView(view, R.id.calibration_six_side_btn_tv, "field 'calibraSixsideBtnTv'");
    view = finder.findRequiredView(source, R.id.as_picture_show_tv, "field 'asPictureShowTv'");
    target.asPictureShowTv = finder.castView(view, R.id.as_picture_show_tv, "field 'asPictureShowTv'");
    view = finder.findRequiredView(source, R.id.cali_success_linear, "field 'caliSuccessLinear'");
    target.caliSuccessLinear = finder.castView(view, R.id.cali_success_linear, "field 'caliSuccessLinear'");
  }

  /**
   * After this call the activity's view fields are null, so code that runs after unbinding must
   * not use them.
   */
  @Override public void unbind(T target) {
    target.appToolbarTitleTv = null;
    target.sixbacground = null;
    target.calibraSixsideBtnTv = null;
    target.asPictureShowTv = null;
    target.caliSuccessLinear = null;
  }
}
