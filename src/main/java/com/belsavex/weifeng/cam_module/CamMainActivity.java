package com.belsavex.weifeng.cam_module;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.adapter.CamCustomizeParamAdapter;
import com.belsavex.weifeng.bluetoothle.bean.CamCMD;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;
import com.belsavex.weifeng.cam_module.beans.CamCustomizeParamItem;
import com.belsavex.weifeng.widget.CamParamAdjustView;
import com.belsavex.weifeng.widget.LineChart02View;
import com.clj.fastble.BleManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera gimbal's screen: link state and signal bars, the parameter table with one value
 * adjusted at a time, battery levels and angles from the monitor, and the time-lapse plus key
 * frames drawn as a chart. HomeActivity opens it for a result and drops the link when it returns.
 */
public class CamMainActivity extends BaseActivity {
    /**
     * Shutter, interval and total time sent with the key frames; the chart spans the total time.
     */
    private static final int TIMELAPSE_SHUTTER_MS = 100;
    private static final int TIMELAPSE_INTERVAL_MS = 2000;
    private static final int TIMELAPSE_TOTAL_MS = 60000;
    /**
     * Slots of the time-lapse plus point array; unused slots are sent empty.
     */
    private static final int MAX_KEY_FRAMES = 8;
    /**
     * The parameter table after func and index, in wire order. An array gives one row per element.
     */
    private static final String[] PARAM_NAMES = {"p_speed", "i_speed", "d_speed", "f_speed", "p_angle",
            "i_angle", "d_angle", "f_angle", "power", "follow_en", "dead_angle", "follow_smooth",
            "angle_smooth", "speed_smooth", "k0", "k1", "motion_en", "motion_smooth", "manual_en",
            "manual_sensitivity", "auto_sensitivity", "inception_speed", "crazy_mode_power"};

    @Bind(R.id.app_toolbar_title_tv)
    TextView appToolbarTitleTv;
    @Bind(R.id.cam_param_lv)
    ListView camParamLv;
    @Bind(R.id.cam_param_adjust_view)
    CamParamAdjustView camParamAdjustView;
    @Bind(R.id.cam_battery_tv)
    TextView camBatteryTv;
    @Bind(R.id.cam_angle_tv)
    TextView camAngleTv;
    @Bind(R.id.cam_key_frame_chart)
    LineChart02View camKeyFrameChart;

    private final NumberFormat nf = new DecimalFormat("#.##");
    /**
     * The last table received; the adjusted value is written into it before it is sent back.
     */
    private CameraCmdPack.Cmd_07_params_msg params;
    private final List<CamCustomizeParamItem> paramItems = new ArrayList<>();
    private final List<Field> paramFields = new ArrayList<>();
    /**
     * Element index of each row, -1 for a single value.
     */
    private final List<Integer> paramSlots = new ArrayList<>();
    private CamCustomizeParamAdapter paramAdapter;
    private int selectedParam;
    private final ArrayList<CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint> keyFrames = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cam_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appToolbarTitleTv.setText(getString(R.string.cam_main_title));
        paramAdapter = new CamCustomizeParamAdapter(this, paramItems);
        camParamLv.setAdapter(paramAdapter);
        camParamLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectParam(position);
            }
        });
    }

    /**
     * The table is asked for once notifications are on, so its reply can arrive.
     */
    @Override
    protected void notifySuccess() {
        BleManager.getInstance().sendByteData(new CameraCmdPack.Cmd_07_params_msg(CameraCmdPack.Cmd_07_params_msg.FUNC0_PARAMS_REQUIRE_ALL, SingleCamMessage.TYPE.SEND).packSelf());
    }

    @Override
    public void onCameraData(SingleCamMessage message) {
        switch (message.cmd) {
            case CamCMD.CMD_ID.CMD_07_PARAMS:
                CameraCmdPack.Cmd_07_params_msg table = (CameraCmdPack.Cmd_07_params_msg) message;
                // Only the full table has values; the acks of send and save carry func alone.
                if (table.func == CameraCmdPack.Cmd_07_params_msg.FUNC0_PARAMS_REQUIRE_ALL) {
                    showParams(table);
                }
                break;
            case CamCMD.CMD_ID.CMD_0B_IMU_MONITOR:
                CameraCmdPack.Cmd_0b_imu_monitor_msg monitor = (CameraCmdPack.Cmd_0b_imu_monitor_msg) message;
                camBatteryTv.setText(getString(R.string.cam_battery_levels, monitor.bat_level_gcu & 0xff, monitor.bat_level_ccu & 0xff));
                // Angles come in hundredths of a degree: roll, pitch, yaw.
                camAngleTv.setText(getString(R.string.cam_angles, monitor.euler[0] / 100f, monitor.euler[1] / 100f, monitor.euler[2] / 100f));
                break;
            case CamCMD.CMD_ID.CMD_13_TIMELAPSE_PLUS:
                CameraCmdPack.Cmd_13_timelapse_plus_msg reply = (CameraCmdPack.Cmd_13_timelapse_plus_msg) message;
                if (reply.func == CameraCmdPack.Cmd_13_timelapse_plus_msg.FUNC7_TIMELAPSE_PLUS_RETURN_POINT && keyFrames.size() < MAX_KEY_FRAMES) {
                    CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint point = new CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint();
                    point.euler = new short[]{reply.angle_rol, reply.angle_pit, reply.angle_yaw};
                    keyFrames.add(point);
                    camKeyFrameChart.chartDataSet(keyFrames, TIMELAPSE_TOTAL_MS / 1000, true);
                    // The chart takes new series only when its view is set up again.
                    camKeyFrameChart.initView();
                }
                break;
        }
    }

    @OnClick({R.id.cam_add_point_tx, R.id.cam_start_tx, R.id.cam_stop_tx})
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cam_add_point_tx:
                if (keyFrames.size() < MAX_KEY_FRAMES) {
                    BleManager.getInstance().sendByteData(new CameraCmdPack.Cmd_13_timelapse_plus_msg(CameraCmdPack.Cmd_13_timelapse_plus_msg.FUNC1_TIMELAPSE_PLUS_SET_POINT).packSelf());
                }
                break;
            case R.id.cam_start_tx:
                if (keyFrames.size() < 2) {
                    showToast(getString(R.string.cam_add_two_points), ToastStyle.TOAST_INFO);
                    break;
                }
                // The key frames are spread evenly over the total time, as the chart shows them.
                CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint[] points = new CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint[MAX_KEY_FRAMES];
                for (int i = 0; i < points.length; i++) {
                    points[i] = i < keyFrames.size() ? keyFrames.get(i) : new CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint();
                    if (i < keyFrames.size()) {
                        points[i].t_ms = (int) ((long) TIMELAPSE_TOTAL_MS * i / (keyFrames.size() - 1));
                    }
                }
                byte[] timelapse = new CameraCmdPack.Cmd_13_timelapse_plus_msg(CameraCmdPack.Cmd_13_timelapse_plus_msg.FUNC2_TIMELAPSE_PLUS_PARAMS, TIMELAPSE_SHUTTER_MS, TIMELAPSE_INTERVAL_MS, TIMELAPSE_TOTAL_MS, points, (short) keyFrames.size(), SingleCamMessage.disable).packSelf();
                BleManager.getInstance().sendByteData(SingleCamMessage.combinationByte(timelapse, new CameraCmdPack.Cmd_13_timelapse_plus_msg(CameraCmdPack.Cmd_13_timelapse_plus_msg.FUNC4_TIMELAPSE_PLUS_START).packSelf()));
                camKeyFrameChart.startDylineRun(System.currentTimeMillis(), TIMELAPSE_TOTAL_MS / 1000);
                break;
            case R.id.cam_stop_tx:
                BleManager.getInstance().sendByteData(new CameraCmdPack.Cmd_13_timelapse_plus_msg(CameraCmdPack.Cmd_13_timelapse_plus_msg.FUNC5_TIMELAPSE_PLUS_STOP).packSelf());
                camKeyFrameChart.stopDylineRun();
                break;
        }
    }

    private void showParams(CameraCmdPack.Cmd_07_params_msg table) {
        params = table;
        paramItems.clear();
        paramFields.clear();
        paramSlots.clear();
        try {
            for (String name : PARAM_NAMES) {
                Field field = CameraCmdPack.Cmd_07_params_msg.class.getField(name);
                boolean isArray = field.getType().isArray();
                int count = isArray ? Array.getLength(field.get(table)) : 1;
                for (int slot = 0; slot < count; slot++) {
                    paramFields.add(field);
                    paramSlots.add(isArray ? slot : -1);
                    paramItems.add(new CamCustomizeParamItem(isArray ? name + "[" + slot + "]" : name, nf.format(paramValue(paramItems.size(), null))));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        selectParam(selectedParam);
    }

    private void selectParam(int position) {
        selectedParam = position;
        paramAdapter.setSelectItem(position);
        boolean isByte = paramType(position) == byte.class;
        camParamAdjustView.setmTitleString(paramItems.get(position).paramName);
        camParamAdjustView.setMin(isByte ? 0 : Short.MIN_VALUE);
        camParamAdjustView.setMax(isByte ? 0xff : Short.MAX_VALUE);
        camParamAdjustView.init(paramValue(position, null), paramChangedListener);
    }

    private Class<?> paramType(int row) {
        Class<?> type = paramFields.get(row).getType();
        return type.isArray() ? type.getComponentType() : type;
    }

    /**
     * Reads one value of the table, writing it first when value is not null. Bytes read unsigned.
     */
    private float paramValue(int row, Float value) {
        Field field = paramFields.get(row);
        int slot = paramSlots.get(row);
        try {
            if (value != null) {
                Object typed = value;
                if (paramType(row) == byte.class) {
                    typed = (byte) value.floatValue();
                } else if (paramType(row) == short.class) {
                    typed = (short) value.floatValue();
                }
                if (slot < 0) {
                    field.set(params, typed);
                } else {
                    Array.set(field.get(params), slot, typed);
                }
            }
            Object read = slot < 0 ? field.get(params) : Array.get(field.get(params), slot);
            return read instanceof Byte ? (Byte) read & 0xff : ((Number) read).floatValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A changed value goes into the table, which is sent back whole and then saved.
     */
    private final CamParamAdjustView.OnParamChangedListener paramChangedListener = new CamParamAdjustView.OnParamChangedListener() {
        @Override
        public void onParamValueChanged(CamParamAdjustView paramAdjustView, float paramValue) {
            // A touch reports on release and again on click; only a new value is sent.
            if (paramValue == paramValue(selectedParam, null)) {
                return;
            }
            paramItems.get(selectedParam).value = nf.format(paramValue(selectedParam, paramValue));
            paramAdapter.notifyDataSetChanged();
            CameraCmdPack.Cmd_07_params_msg p = params;
            byte[] table = new CameraCmdPack.Cmd_07_params_msg(CameraCmdPack.Cmd_07_params_msg.FUNC1_PARAMS_SEND_ALL, p.index, p.p_speed, p.i_speed, p.d_speed, p.f_speed, p.p_angle, p.i_angle, p.d_angle, p.f_angle, p.power, p.follow_en, p.dead_angle, p.follow_smooth, floats(p.angle_smooth), floats(p.speed_smooth), p.k0, p.k1, p.motion_en, floats(p.motion_smooth), p.manual_en, floats(p.manual_sensitivity), p.auto_sensitivity & 0xff, p.inception_speed, p.crazy_mode_power & 0xff).packSelf();
            BleManager.getInstance().sendByteData(SingleCamMessage.combinationByte(table, new CameraCmdPack.Cmd_07_params_msg(CameraCmdPack.Cmd_07_params_msg.FUNC3_PARAMS_SAVE, SingleCamMessage.TYPE.SEND).packSelf()));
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
        public void onPressedView(boolean isPressedView) {
        }
    };

    /**
     * The table arrives with these values as bytes and is sent with them as floats.
     */
    private static float[] floats(byte[] bytes) {
        float[] floats = new float[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            floats[i] = bytes[i] & 0xff;
        }
        return floats;
    }
}
