/*
 * Shows a three-page image guide, or goes straight to WelcomeActivity when the "guide_new_splash"
 * flag is set. Runtime permissions are asked for one at a time: index points at the current entry
 * of mPermissionList, each grant advances it and asks for the next, and after the last grant
 * WelcomeActivity starts. A denial either closes the screen or, when the system will not prompt
 * again, opens a dialog leading to the app's settings page, and returning from that page asks for
 * the same permission again.
 */
package com.belsavex.weifeng.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belsavex.weifeng.Interface.DialogOnClickListener;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.fragment.SplashFragment;
import com.belsavex.weifeng.utils.LogUtils;
import com.belsavex.weifeng.utils.UtilsWF;
import com.belsavex.weifeng.widget.NormalAlertDialog;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    NormalAlertDialog dialogPermission;
    /**
     * The prompts follow this order, and the chain ends when index reaches this array's length of
     * four.
     */
    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION};
    List<String> mPermissionList = new ArrayList<>();
    /**
     * Position in mPermissionList of the permission being asked for; it only moves forward, on a
     * grant.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isGuide = UtilsWF.getConstantBoolean(this, "guide_new_splash");
        // With the flag set, the activity finishes without ever setting a content view.
        if (isGuide) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        setContentView(R.layout.activity_splash);
        ViewPager pager = findViewById(R.id.view_pager_splash);
        CirclePageIndicator indicator = findViewById(R.id.circle_page_indicator);
        pager.setAdapter(new GuideAdapter(getSupportFragmentManager(), 0));
        indicator.setViewPager(pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class GuideAdapter extends FragmentPagerAdapter {
        private int[] CONTENT = new int[]{R.drawable.splash_one, R.drawable.splash_two, R.drawable.splash_three};
        private int type = 0;

        public GuideAdapter(FragmentManager fm, int type) {
            super(fm);
            this.type = type;
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo keeps the drawable index inside CONTENT; since getCount equals its
            // length, positions 0, 1 and 2 map to splash_one, splash_two and splash_three.
            return SplashFragment.newInstance(position, type, CONTENT[position % CONTENT.length]);

        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

    /**
     * Asks only for the permission at index, and onRequestPermissionsResult handles the rest of
     * the chain; each call appends the four entries again, and the result is true either way.
     */
    public boolean requestAllPermission() {
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                mPermissionList.add(permissions[i]);
            }
            ActivityCompat.requestPermissions(
                    this, new String[]{mPermissionList.get(index)}, UtilsWF.REQUEST_PERMISSION_CODE);
            return true;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app's settings page (REQUEST_PERMISSION_SETTING): the permission at index
        // is asked for again, which goes on at once if it was switched on there.
        if (requestCode == 51) {
            ActivityCompat.requestPermissions(
                    this, new String[]{mPermissionList.get(index)}, UtilsWF.REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * Each request carries one permission, so grantResults normally has one entry, and an empty
     * array leaves index and the screen as they are. Example: a CAMERA grant at index 0 moves
     * index to 1 and asks for WRITE_EXTERNAL_STORAGE, and the grant at index 3 makes index 4,
     * equal to the array length, so WelcomeActivity opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.e("RequstPermission", "权限申请来了" + "requestCode" + requestCode + "========" + grantResults.length);
        if (requestCode == UtilsWF.REQUEST_PERMISSION_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, false means the system will not show its prompt again, so
                    // only the settings page can grant it; true means a plain refusal, and the
                    // screen closes.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (!showRationale) {
                        showDialog(this, getString(R.string.need_request_permission), UtilsWF.permissionToString(SplashActivity.this, mPermissionList.get(index)), getString(R.string.cancel), getString(R.string.setting), true);
                    } else {
                        finish();
                    }
                    break;
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    index++;
                    LogUtils.w("SplashFragment", "index====" + index);
                    // this.permissions is the field; the parameter of the same name holds only the
                    // permission just asked for.
                    if (index != this.permissions.length) {
                        ActivityCompat.requestPermissions(
                                this, new String[]{mPermissionList.get(index)}, UtilsWF.REQUEST_PERMISSION_CODE);
                    } else {
                        startActivity(new Intent(this, WelcomeActivity.class));
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Null button texts fall back to the cancel string. With isPermission true, the left button
     * closes the activity and the right one opens the app's details page with request code 51,
     * which onActivityResult handles; either button dismisses the dialog and clears the field, and
     * the right button's cast needs context to be an Activity.
     */
    public void showDialog(Context context, String title, String content, String leftText, String rightText, boolean isPermission) {
        dialogPermission = new NormalAlertDialog.Builder(context)
                .setHeight(0.23f)
                .setWidth(0.65f)
                .setTitleVisible(true)
                .setTitleText(title)
                .setTitleTextColor(R.color.black)
                .setContentText(content)
                .setContentTextColor(R.color.black)
                .setLeftButtonText(leftText == null ? context.getString(R.string.cancel) : leftText)
                .setLeftButtonTextColor(R.color.black)
                .setRightButtonText(rightText == null ? context.getString(R.string.cancel) : rightText)
                .setRightButtonTextColor(R.color.green)
                .setOnclickListener(new DialogOnClickListener() {
                    public int REQUEST_PERMISSION_SETTING = 51;

                    @Override
                    public void clickLeftButton(View view) {
                        if (isPermission) {
                            finish();
                        }
                        dialogPermission.dismiss();
                        dialogPermission = null;
                    }

                    @Override
                    public void clickRightButton(View view) {
                        if (isPermission) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            ((Activity) context).startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        }
                        dialogPermission.dismiss();
                        dialogPermission = null;
                    }
                })
                .create();
        dialogPermission.show();

    }
}
