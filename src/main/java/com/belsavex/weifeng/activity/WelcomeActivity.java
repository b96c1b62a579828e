/*
 * Shows a logo that scales in and, once that animation ends, walks the user through policy
 * acceptance and runtime permissions before opening HomeActivity. If a stored flag says the policy
 * was accepted, permissions are requested at once; otherwise a policy dialog appears whose accept
 * button starts the same requests. Permissions are asked for one at a time: each grant advances
 * index and asks for the next, and the last grant calls redirectTo. A denial either closes the
 * page or offers the app's system settings page, and returning from there asks again for the same
 * permission. Startup also stores a notch-screen check for other screens.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.belsavex.weifeng.HomeActivity;
import com.belsavex.weifeng.Interface.DialogOnClickListener;
import com.belsavex.weifeng.Interface.UserPolicyDialogOnClickListener;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.utils.LogUtils;
import com.belsavex.weifeng.utils.RomUtils;
import com.belsavex.weifeng.utils.UtilsWF;
import com.belsavex.weifeng.utils.WFAppPreference;
import com.belsavex.weifeng.widget.NormalAlertDialog;
import com.belsavex.weifeng.widget.UserProtocolAndPolicyDialog;

import java.util.ArrayList;
import java.util.List;

/*
 * 欢迎页
 * */
public class WelcomeActivity extends AppCompatActivity {
    private static final String TAG = "WelcomeActivity";

    private View welcomeLogo;
    UserProtocolAndPolicyDialog policyDialog;

    /**
     * Requested strictly in this order, one per system request.
     */
    String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * permissionList is filled from permissions by requestAllPermission, and index counts grants
     * so far, so it also points at the entry being asked for; with four entries, index 4 means all
     * are granted.
     */
    List<String> permissionList = new ArrayList<>();
    int index = 0;
    /**
     * Kept in a field so the dialog's own button callbacks can dismiss and clear it.
     */
    NormalAlertDialog dialogPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        initOtherView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initOtherView() {
        welcomeLogo = findViewById(R.id.welcome_logo_img);
        welcomeLogo.setVisibility(View.VISIBLE);


        // Grows the logo from 80% to full size about its centre over 800 ms; the policy and
        // permission flow waits for this animation to end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(800);
        welcomeLogo.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flag is written only in redirectTo, after every permission is granted, so
                // accepting the policy and leaving before granting all of them brings the policy
                // dialog back on the next start.
                if (WFAppPreference.getBoolean(WelcomeActivity.this, "user_protocol_and_policy")) {
                    requestAllPermission();    // 申请权限
                } else {
                    showPolicyDialog(WelcomeActivity.this, getString(R.string.need_agree_user_protocol_and_policy_tips));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        // 刘海屏判断，vivo、OPPO 单独处理；保存的是"无刘海"的结果
        boolean hasnotchinscreen = false;
        // Vendor checks run only on matching ROMs; any other device, or a vivo or OPPO one whose
        // vendor check returns false, falls through to the generic check.
        if (RomUtils.isVivo() && UtilsWF.hasNotchInScreenAtVivo(this)) {
            hasnotchinscreen = true;
        } else if (RomUtils.isOppo() && UtilsWF.hasNotchInOppo(this)) {
            hasnotchinscreen = true;
        } else if (UtilsWF.hasNotchInScreen(this)) {
            hasnotchinscreen = true;
        } else {
            hasnotchinscreen = false;
        }
        UtilsWF.saveConstantBoolean(this, "hasnotchinscreen", !hasnotchinscreen);
    }



    /**
     * Runs once every permission is granted; both flags are stored before HomeActivity starts, and
     * finish() removes this page so Back from home does not return to it.
     */
    private void redirectTo() {
        UtilsWF.saveConstantBoolean(this, "guide_new_splash", true);
        WFAppPreference.saveBoolean(this, "user_protocol_and_policy", true);   // 表示已接受用户协议与隐私条款

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Copies the array into permissionList and asks only for the entry at index; the remaining
     * ones are requested from onRequestPermissionsResult. The result is true on every path.
     */
    public boolean requestAllPermission() {
        if (permissions != null && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                permissionList.add(permissions[i]);
            }

            // One permission per request, so grantResults normally holds the single result for
            // permissionList.get(index).
            ActivityCompat.requestPermissions(this, new String[]{permissionList.get(index)}, UtilsWF.REQUEST_PERMISSION_CODE);
        } else {
            return true;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app's settings page (REQUEST_PERMISSION_SETTING): the permission at index
        // is asked for again, which goes on at once if it was switched on there.
        if (requestCode == 0x33) {
            ActivityCompat.requestPermissions(this, new String[]{permissionList.get(index)}, UtilsWF.REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        LogUtils.e("RequstPermission", "权限申请来了requestCode" + requestCode + "========" + grantResults.length);

        // Example: granting camera at index 0 makes index 1 and requests the next entry of
        // permissions. If grantResults is empty, neither branch runs and nothing further is
        // requested.
        if (requestCode == UtilsWF.REQUEST_PERMISSION_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                    //拒绝,判断用户勾选了`不再提示`
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    // With rationale false the user is pointed to settings through showDialog,
                    // whose text names the permission at index; with it true the activity closes
                    // at once.
                    if (!showRationale) {
                        showDialog(this, getString(R.string.need_request_permission), UtilsWF.permissionToString(this, permissionList.get(index)), getString(R.string.cancel), getString(R.string.setting), true);
                    } else {
                        //未勾选`不再提示`,直接退出
                        finish();
                    }
                    // Stops at the first denial so index is not advanced by any later result.
                    break;
                } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    index++;
                    LogUtils.w("SplashFragment", "index====" + index);
                    // Compared with the field this.permissions, not the parameter of the same
                    // name, which holds only the one permission just requested.
                    if (index == this.permissions.length) {
                        redirectTo();    // 进入下一层页面
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{permissionList.get(index)}, UtilsWF.REQUEST_PERMISSION_CODE);
                    }
                }
            }
        }
    }

    /**
     * Builds a fixed-size two-button dialog; a null button label falls back to the cancel string.
     * With isPermissionDialog true, left closes the activity and right opens this app's system
     * details page for result, which onActivityResult turns into a new request for the same
     * permission. context must be an Activity because of the cast in the right-button handler.
     */
    public void showDialog(final Context context, String title, String text, String LeftButtonText, String RightButtonText, final boolean isPermissionDialog) {
        dialogPermission = new NormalAlertDialog.Builder(context).setHeight(0.23f).setWidth(0.65f).setTitleVisible(true).setTitleText(title).setTitleTextColor(R.color.black).setContentText(text).setContentTextColor(R.color.black).setLeftButtonText((LeftButtonText == null ? context.getString(R.string.cancel) : LeftButtonText)).setLeftButtonTextColor(R.color.black).setRightButtonText(RightButtonText == null ? context.getString(R.string.cancel) : RightButtonText).setRightButtonTextColor(R.color.green).setCanceledOnTouchOutside(false).setOnclickListener(new DialogOnClickListener() {
            // Must equal the request code checked in onActivityResult.
            public int REQUEST_PERMISSION_SETTING = 0x33;
            @Override
            public void clickLeftButton(View view) {
                if (isPermissionDialog) {
                    finish();
                }
                // Dismissal still runs after finish() so the dialog window closes along with the
                // activity.
                dialogPermission.dismiss();
                dialogPermission = null;

            }

            @Override
            public void clickRightButton(View view) {
                if (isPermissionDialog) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    ((Activity) context).startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                }
                dialogPermission.dismiss();
                dialogPermission = null;

            }
        }).create();
        dialogPermission.show();
    }

    /**
     * Left closes the page; right starts the permission requests without storing acceptance, which
     * redirectTo does later; the content button opens UserProtocolAndPolicyActivity and leaves the
     * dialog open behind it.
     */
    public void showPolicyDialog(Context context, String text) {
        String titleText = getString(R.string.user_protocol_and_policy);
        String LeftText = getString(R.string.not_accept_and_use);
        String RightText = getString(R.string.agree_and_accept);

        policyDialog = new UserProtocolAndPolicyDialog.Builder(context).setHeight(0.4f).setWidth(0.74f).setTitleVisible(true).setTitleText(titleText).setTitleTextColor(R.color.black).setContentText(text).setContentTextColor(R.color.black).setLeftButtonText(LeftText).setLeftButtonTextColor(R.color.black).setRightButtonText(RightText).setRightButtonTextColor(R.color.click_text_deepskyblue_to_halfalpha).setCanceledOnTouchOutside(false).setOnclickListener(new UserPolicyDialogOnClickListener() {
            @Override
            public void clickLeftButton(View view) {
                finish();
                policyDialog.dismiss();
                policyDialog = null;

            }

            @Override
            public void clickRightButton(View view) {
                requestAllPermission();
                policyDialog.dismiss();
                policyDialog = null;
            }

            @Override
            public void clickContentButton(View view) {
                startActivity(new Intent(WelcomeActivity.this, UserProtocolAndPolicyActivity.class));
            }
        }).create();
        policyDialog.show();
    }


    /**
     * Back closes the page at any stage of the flow, even while a permission request or dialog is
     * pending, and the key is not passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
