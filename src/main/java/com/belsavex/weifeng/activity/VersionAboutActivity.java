/*
 * About screen: shows the app's version name and opens the instructions, a download page or the
 * protocol page. It reuses the intent that launched it for each of these, so the launching extras
 * reach the next activity, plus selected_product_config when exactly one product flag is set.
 */
package com.belsavex.weifeng.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.utils.WFAppPreference;

public class VersionAboutActivity extends BaseActivity {

    TextView currentVersionAboutTv;
    RelativeLayout appAndGimbalInstructionRel;
    TextView appToolbarTitleTv;
    RelativeLayout instructionBookElectric;
    RelativeLayout aboutProtocolPolicyRl;

    private Intent intent;
    private int productCount;
    int currentProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appToolbarTitleTv.setText(getString(R.string.app_aboutc));
        currentVersionAboutTv.setText(getVersion());
        intent = getIntent();
        intent.getStringExtra("selected_product_config");
        calculateProducts();
        // The extra is stored as an int, and only when a single product is known.
        if (productCount == 1) {
            intent.putExtra("selected_product_config", currentProduct);
        }
    }

    /**
     * Checks the flags in the order 300, 310, 710, so currentProduct ends as the last one set.
     * Example: with 300 and 710 set, productCount is 2 and currentProduct is 710, and onCreate
     * then adds no extra.
     */
    private void calculateProducts() {
        if (WFAppPreference.getBoolean(this, "isConnectedWi300_config")) {
            productCount++;
            currentProduct = 300;
        }
        if (WFAppPreference.getBoolean(this, "isConnectedWi310_config")) {
            productCount++;
            currentProduct = 310;
        }
        if (WFAppPreference.getBoolean(this, "isConnectedWi710_config")) {
            productCount++;
            currentProduct = 710;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_version_about;
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.app_and_gimbal_instruction_rel:
                // setClass retargets the shared intent on each tap, so every tap sends the same
                // extras to a different screen.
                startActivity(intent.setClass(this, InstructionBookActivity.class));
                break;
            case R.id.instruction_book_electric:
                startActivity(intent.setClass(this, DownloadActivity.class));
                break;
            case R.id.about_protocol_policy_rl:
                startActivity(intent.setClass(this, UserProtocolAndPolicyActivity.class));
                break;
        }
    }

    private String getVersion() {
        PackageManager pm = getPackageManager();
        String packageName = getPackageName();
        // Used as the fallback when the package lookup fails, which gives "V1.0.0".
        String version = "1.0.0";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "V" + version;
    }
}
