/*
 * A screen titled with the calibration string that opens one of three calibration activities,
 * depending on which of its entries is tapped. Its four view fields are filled by the generated
 * binder, not assigned here.
 */
package com.belsavex.weifeng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;

public class CalibrationActivity extends BaseActivity{
    TextView appToolbarTitleTv;
    TextView enterSixsideCalibration;
    TextView enterGyroCalibration;
    TextView caliWuhan310Btn;

    /**
     * This layout must contain every id the binder requires, or binding fails.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_calibration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the title field must already be bound by then,
        // otherwise this throws NullPointerException.
        appToolbarTitleTv.setText(getString(R.string.calibration));


    }

    // Bound to the three calibration entries by CalibrationActivity$$ViewBinder
    public void onViewClicked(View view) {
        // An id that matches none of the three cases falls through, and the click does nothing.
        switch (view.getId()) {
            case R.id.enter_sixside_calibration:
                startActivity(new Intent(this, SixSideCaliActivity.class));
                break;

            case R.id.enter_gyro_calibration:

                startActivity(new Intent(CalibrationActivity.this, GyroCaliActivity.class));
                break;
            case R.id.calibration_310wuhan_tx:
                startActivity(new Intent(this, ManufactoryCali310WuHan.class));
                break;
        }
    }
}
