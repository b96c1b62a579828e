/*
 * Binds the upgrade screen. bind looks up fourteen views by id, assigns each to the matching
 * activity field and attaches a click listener to the start button, while unbind clears all
 * fourteen fields. The version and needs-upgrade fields come in pairs for the joystick, motor and
 * AHRS boards. Any id missing from the layout makes bind throw, so the layout and these lookups
 * must change together.
 */
package com.belsavex.weifeng.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belsavex.weifeng.R;

/**
 * Looks up each view by id, stores it in the activity's field, and routes the start button to
 * onViewClicked.
 */
public class UpgradeActivity$$ViewBinder<T extends com.belsavex.weifeng.activity.UpgradeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run in a fixed order, and the first missing id stops the method. Fields bound before
   * that point stay set, and those after it stay unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upgrade_tip_view, "field 'upgradeTipView'");
    target.upgradeTipView = finder.castView(view, R.id.upgrade_tip_view, "field 'upgradeTipView'");
    view = finder.findRequiredView(source, R.id.device_name, "field 'deviceName'");
    target.deviceName = finder.castView(view, R.id.device_name, "field 'deviceName'");
    view = finder.findRequiredView(source, R.id.progressbar_pb, "field 'progressbarPb'");
    target.progressbarPb = finder.castView(view, R.id.progressbar_pb, "field 'progressbarPb'");
    view = finder.findRequiredView(source, R.id.progress_tv, "field 'progressTv'");
    target.progressTv = finder.castView(view, R.id.progress_tv, "field 'progressTv'");
    // This one lookup serves both the field and the click method, so the description names both.
    // That text appears in the exception if the id is missing.
    view = finder.findRequiredView(source, R.id.start_programing_bt, "field 'startProgramingBt' and method 'onViewClicked'");
    target.startProgramingBt = finder.castView(view, R.id.start_programing_bt, "field 'startProgramingBt'");
    // DebouncingOnClickListener shares one enabled flag among all its instances and re-enables it
    // by posting to the view. A second click on any debounced view before the main thread runs
    // that post is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        // The clicked view is passed on so that onViewClicked can branch on its id.
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.app_toolbar_title_tv, "field 'appToolbarTitleTv'");
    target.appToolbarTitleTv = finder.castView(view, R.id.app_toolbar_title_tv, "field 'appToolbarTitleTv'");
    view = finder.findRequiredView(source, R.id.joystick_versions, "field 'joystickVersions'");
    target.joystickVersions = finder.castView(view, R.id.joystick_versions, "field 'joystickVersions'");
    view = finder.findRequiredView(source, R.id.joystick_versions_need_upgrade, "field 'joystickVersionsNeedUpgrade'");
    target.joystickVersionsNeedUpgrade = finder.castView(view, R.id.joystick_versions_need_upgrade, "field 'joystickVersionsNeedUpgrade'");
    view = finder.findRequiredView(source, R.id.motor_versions, "field 'motorVersions'");
    target.motorVersions = finder.castView(view, R.id.motor_versions, "field 'motorVersions'");
    view = finder.findRequiredView(source, R.id.motor_versions_need_upgrade, "field 'motorVersionsNeedUpgrade'");
    target.motorVersionsNeedUpgrade = finder.castView(view, R.id.motor_versions_need_upgrade, "field 'motorVersionsNeedUpgrade'");
    view = finder.findRequiredView(source, R.id.ahrs_versions, "field 'ahrsVersions'");
    target.ahrsVersions = finder.castView(view, R.id.ahrs_versions, "field 'ahrsVersions'");
    view = finder.findRequiredView(source, R.id.ahrs_versions_need_upgrade, "field 'ahrsVersionsNeedUpgrade'");
    target.ahrsVersionsNeedUpgrade = finder.castView(view, R.id.ahrs_versions_need_upgrade, "field 'ahrsVersionsNeedUpgrade'");
    view = finder.findRequiredView(source, R.id.upgrade_success_tv, "field 'upgradeSuccessTv'");
    target.upgradeSuccessTv = finder.castView(view, R.id.upgrade_success_tv, "field 'upgradeSuccessTv'");
    view = finder.findRequiredView(source, R.id.upgrade_parent, "field 'upgradeParent'");
    target.upgradeParent = finder.castView(view, R.id.upgrade_parent, "field 'upgradeParent'");
  }

  /**
   * Only the fields are cleared here. The click listener set in bind stays on the start button and
   * keeps its reference to the activity.
   */
  @Override public void unbind(T target) {
    target.upgradeTipView = null;
    target.deviceName = null;
    target.progressbarPb = null;
    target.progressTv = null;
    target.startProgramingBt = null;
    target.appToolbarTitleTv = null;
    target.joystickVersions = null;
    target.joystickVersionsNeedUpgrade = null;
    target.motorVersions = null;
    target.motorVersionsNeedUpgrade = null;
    target.ahrsVersions = null;
    target.ahrsVersionsNeedUpgrade = null;
    target.upgradeSuccessTv = null;
    target.upgradeParent = null;
  }
}
