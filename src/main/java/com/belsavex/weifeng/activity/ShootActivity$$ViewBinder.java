/*
 * Binds ShootActivity's views in ButterKnife style: bind looks each view up by id in source, casts
 * it to the field's type and stores it on the target. For the clickable controls it also installs
 * a debouncing listener that forwards to target.onViewClicked. unbind nulls each of the 33 fields
 * bind sets, so the target keeps no view references afterward. The description strings passed to
 * findRequiredView and castView serve only as error text when a view is missing or has the wrong
 * type.
 */
package com.belsavex.weifeng.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belsavex.weifeng.R;

/**
 * The type parameter lets one binder serve ShootActivity or a subclass, with every field written
 * through target.
 */
public class ShootActivity$$ViewBinder<T extends ShootActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each lookup, so a listener is always attached to the view found
        // just before it.
        View view;
        view = finder.findRequiredView(source, R.id.camera_parent_layout, "field 'mCameraParent'");
        target.mCameraParent = finder.castView(view, R.id.camera_parent_layout, "field 'mCameraParent'");
        view = finder.findRequiredView(source, R.id.camera_temp_anim_tiv, "field 'cameraTempAnimTiv'");
        target.cameraTempAnimTiv = finder.castView(view, R.id.camera_temp_anim_tiv, "field 'cameraTempAnimTiv'");
        view = finder.findRequiredView(source, R.id.camera_container, "field 'cameraContainer'");
        target.cameraContainer = finder.castView(view, R.id.camera_container, "field 'cameraContainer'");
        view = finder.findRequiredView(source, R.id.camera_faceViews, "field 'cameraFaceViews'");
        target.cameraFaceViews = finder.castView(view, R.id.camera_faceViews, "field 'cameraFaceViews'");
        // The first of 12 clickable controls; its listener is set on the same view just cast into
        // the field.
        view = finder.findRequiredView(source, R.id.camera_back_home_img, "field 'cameraBackHomeImg' and method 'onViewClicked'");
        target.cameraBackHomeImg = finder.castView(view, R.id.camera_back_home_img, "field 'cameraBackHomeImg'");
        // ButterKnife's debouncing listener drops a click that arrives while an earlier one is
        // still being dispatched, so one tap cannot reach onViewClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                // All 12 clickable controls call the same onViewClicked with the clicked view, so
                // the activity has to tell them apart by view id.
                target.onViewClicked(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_setting_function_img, "field 'cameraSettingFunctionImg' and method 'onViewClicked'");
        target.cameraSettingFunctionImg = finder.castView(view, R.id.camera_setting_function_img, "field 'cameraSettingFunctionImg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_image_quality_img, "field 'cameraImageQualityImg' and method 'onViewClicked'");
        target.cameraImageQualityImg = finder.castView(view, R.id.camera_image_quality_img, "field 'cameraImageQualityImg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_camera_param_img, "field 'cameraCameraParamImg' and method 'onViewClicked'");
        target.cameraCameraParamImg = finder.castView(view, R.id.camera_camera_param_img, "field 'cameraCameraParamImg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_gimbal_bluetooth_img, "field 'cameraGimbalBluetoothImg' and method 'onViewClicked'");
        target.cameraGimbalBluetoothImg = finder.castView(view, R.id.camera_gimbal_bluetooth_img, "field 'cameraGimbalBluetoothImg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The battery icon is only displayed, so it gets no click listener.
        view = finder.findRequiredView(source, R.id.camera_gimbal_battery_img, "field 'cameraGimbalBatteryImg'");
        target.cameraGimbalBatteryImg = finder.castView(view, R.id.camera_gimbal_battery_img, "field 'cameraGimbalBatteryImg'");
        view = finder.findRequiredView(source, R.id.camera_header_bar_id, "field 'cameraHeaderBar'");
        // Stored as a plain View with no castView, so the field's type can only be View or a type
        // it can hold without a cast.
        target.cameraHeaderBar = view;
        view = finder.findRequiredView(source, R.id.camera_switch_mode_ll, "field 'cameraSwitchModell'");
        target.cameraSwitchModell = finder.castView(view, R.id.camera_switch_mode_ll, "field 'cameraSwitchModell'");
        view = finder.findRequiredView(source, R.id.camera_switch_mode_stvg, "field 'cameraSwitchModeStvg'");
        target.cameraSwitchModeStvg = finder.castView(view, R.id.camera_switch_mode_stvg, "field 'cameraSwitchModeStvg'");
        view = finder.findRequiredView(source, R.id.dynamic_lapse_time_mode_stv, "field 'dynamicLapseTimeModeStv'");
        // The four mode labels here (dynamic lapse, static lapse, record, photo) are bound for
        // display only, with no listeners attached.
        target.dynamicLapseTimeModeStv = finder.castView(view, R.id.dynamic_lapse_time_mode_stv, "field 'dynamicLapseTimeModeStv'");
        view = finder.findRequiredView(source, R.id.static_lapse_time_mode_stv, "field 'staticLapseTimeModeStv'");
        target.staticLapseTimeModeStv = finder.castView(view, R.id.static_lapse_time_mode_stv, "field 'staticLapseTimeModeStv'");
        view = finder.findRequiredView(source, R.id.record_audio_stv, "field 'recordAudioStv'");
        target.recordAudioStv = finder.castView(view, R.id.record_audio_stv, "field 'recordAudioStv'");
        view = finder.findRequiredView(source, R.id.take_photo_stv, "field 'takePhotoStv'");
        target.takePhotoStv = finder.castView(view, R.id.take_photo_stv, "field 'takePhotoStv'");
        // The thumbnail is clickable, unlike the mode labels bound just above it.
        view = finder.findRequiredView(source, R.id.camera_btn_thumbnail, "field 'cameraBtnThumbnail' and method 'onViewClicked'");
        target.cameraBtnThumbnail = finder.castView(view, R.id.camera_btn_thumbnail, "field 'cameraBtnThumbnail'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_switch_camera_img, "field 'cameraSwitchCameraImg' and method 'onViewClicked'");
        target.cameraSwitchCameraImg = finder.castView(view, R.id.camera_switch_camera_img, "field 'cameraSwitchCameraImg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_gimbal_settings_img, "field 'cameraGimbalSettingsImg' and method 'onViewClicked'");
        target.cameraGimbalSettingsImg = finder.castView(view, R.id.camera_gimbal_settings_img, "field 'cameraGimbalSettingsImg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_gimbal_controller_img, "field 'cameraGimbalControllerImg' and method 'onViewClicked'");
        target.cameraGimbalControllerImg = finder.castView(view, R.id.camera_gimbal_controller_img, "field 'cameraGimbalControllerImg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_bottom_bar, "field 'cameraBottomBar'");
        // Like cameraHeaderBar, the bottom bar is kept as a plain View.
        target.cameraBottomBar = view;
        view = finder.findRequiredView(source, R.id.recording_time, "field 'recordingTime'");
        target.recordingTime = finder.castView(view, R.id.recording_time, "field 'recordingTime'");
        // The shoot control forwards to onViewClicked like the other clickable views, with no
        // handler of its own.
        view = finder.findRequiredView(source, R.id.camera_handler_shoot_img, "field 'cameraHandlerShootImg' and method 'onViewClicked'");
        target.cameraHandlerShootImg = finder.castView(view, R.id.camera_handler_shoot_img, "field 'cameraHandlerShootImg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_focus_img, "field 'cameraFocusImg'");
        target.cameraFocusImg = finder.castView(view, R.id.camera_focus_img, "field 'cameraFocusImg'");
        view = finder.findRequiredView(source, R.id.camera_gridding_scratchablelatex, "field 'cameraGriddingScratchablelatex'");
        target.cameraGriddingScratchablelatex = finder.castView(view, R.id.camera_gridding_scratchablelatex, "field 'cameraGriddingScratchablelatex'");
        // The grid switch container is clickable, while the grid views bound around it are only
        // displayed.
        view = finder.findRequiredView(source, R.id.camera_gridding_switch_rel, "field 'cameraGriddingSwitchRel' and method 'onViewClicked'");
        target.cameraGriddingSwitchRel = finder.castView(view, R.id.camera_gridding_switch_rel, "field 'cameraGriddingSwitchRel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = finder.findRequiredView(source, R.id.camera_grid_slashview, "field 'cameraGridSlashView'");
        target.cameraGridSlashView = finder.castView(view, R.id.camera_grid_slashview, "field 'cameraGridSlashView'");
        view = finder.findRequiredView(source, R.id.delaytime_daojishi, "field 'mDelaytimeDJS'");
        target.mDelaytimeDJS = finder.castView(view, R.id.delaytime_daojishi, "field 'mDelaytimeDJS'");
        view = finder.findRequiredView(source, R.id.camera_main_layout_fl, "field 'mainView'");
        // mainView and cameraMaskView are both stored uncast, like the header and bottom bars.
        target.mainView = view;
        view = finder.findRequiredView(source, R.id.camera_mask_view, "field 'cameraMaskView'");
        target.cameraMaskView = view;
        // The field trackRect is bound to id track_rect.
        view = finder.findRequiredView(source, R.id.track_rect, "field 'trackRect'");
        target.trackRect = finder.castView(view, R.id.track_rect, "field 'trackRect'");
        // The last clickable control; once it is bound, every field on the target is set.
        view = finder.findRequiredView(source, R.id.object_track_img, "field 'objectTrackImg' and method 'onViewClicked'");
        target.objectTrackImg = finder.castView(view, R.id.object_track_img, "field 'objectTrackImg'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    /**
     * Fields are nulled in the same order bind set them, and each bound field is cleared, so a
     * later field access on the target finds null rather than a stale view.
     */
    public void unbind(T target) {
        target.mCameraParent = null;
        target.cameraTempAnimTiv = null;
        target.cameraContainer = null;
        target.cameraFaceViews = null;
        target.cameraBackHomeImg = null;
        target.cameraSettingFunctionImg = null;
        target.cameraImageQualityImg = null;
        target.cameraCameraParamImg = null;
        target.cameraGimbalBluetoothImg = null;
        target.cameraGimbalBatteryImg = null;
        target.cameraHeaderBar = null;
        target.cameraSwitchModell = null;
        target.cameraSwitchModeStvg = null;
        target.dynamicLapseTimeModeStv = null;
        target.staticLapseTimeModeStv = null;
        target.recordAudioStv = null;
        target.takePhotoStv = null;
        target.cameraBtnThumbnail = null;
        target.cameraSwitchCameraImg = null;
        target.cameraGimbalSettingsImg = null;
        target.cameraGimbalControllerImg = null;
        target.cameraBottomBar = null;
        target.recordingTime = null;
        target.cameraHandlerShootImg = null;
        target.cameraFocusImg = null;
        target.cameraGriddingScratchablelatex = null;
        target.cameraGriddingSwitchRel = null;
        target.cameraGridSlashView = null;
        target.mDelaytimeDJS = null;
        target.mainView = null;
        target.cameraMaskView = null;
        target.trackRect = null;
        // With this last null, every field bind assigned has been cleared.
        target.objectTrackImg = null;
    }
}
