package com.belsavex.weifeng.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belsavex.weifeng.R;
import com.belsavex.weifeng.widget.NormalAlertDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 常用工具类
 */
public class UtilsWF {
    /**
     * Request code passed with every permission request made here; an Activity's
     * onRequestPermissionsResult receives it back, which is how those results are told apart from
     * other requests.
     */
    public final static int REQUEST_PERMISSION_CODE = 0x28;
	/**
	 * 请求权限
	 */
	public static boolean requestPermissions(Activity act, String perm, String rationale) {
		// Returns true at once when the permission is already granted. Otherwise it only starts
		// the asynchronous system request and returns false, so the caller must wait for the
		// result callback before using the permission.
		int permissionState = ContextCompat.checkSelfPermission(act, perm);
		if (permissionState == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
            // 申请权限
            ActivityCompat.requestPermissions(act, new String[]{perm},REQUEST_PERMISSION_CODE);

        return false;
    }
	
	/**
	 * Same flow as the three-argument form: true if already granted, otherwise a request with
	 * REQUEST_PERMISSION_CODE and a false result.
	 */
	public static boolean requestPermissions(Activity act, String perm) {
		int permissionState = ContextCompat.checkSelfPermission(act, perm);
		if (permissionState == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
            // 申请权限
            ActivityCompat.requestPermissions(act, new String[]{perm},REQUEST_PERMISSION_CODE);

        return false;
    }
	
	/**
	 * Maps a permission name to a user-facing explanation. Both location permissions share one
	 * message, and any other permission keeps the generic message loaded first.
	 */
	public static String permissionToString(Context context, String perm) {
		String s = context.getString(R.string.we_need_permission);
		switch (perm) {
		case Manifest.permission.CAMERA:
			s = context.getString(R.string.we_need_camera_permission);
			break;
		case Manifest.permission.WRITE_EXTERNAL_STORAGE:
			s = context.getString(R.string.we_need_storage_permission);
			break;
		case Manifest.permission.ACCESS_COARSE_LOCATION:
			s = context.getString(R.string.we_need_location_permission);
			break;
		case Manifest.permission.ACCESS_FINE_LOCATION:
			s = context.getString(R.string.we_need_location_permission);
			break;
		case Manifest.permission.RECORD_AUDIO:
			s = context.getString(R.string.we_need_audio_permission);
			break;
		default:
			break;
		}
		return s;
	}
    
    /**
     * 字节数组转换为16进制字符串
     */
    public static String bytesToHexString(byte[] src){   
        // Each byte is masked to 0–255 and written as two lowercase hex digits, with a leading 0
        // added when needed; e.g. {0x0A, (byte)0xFF} gives "0aff". Null or empty input returns
        // null rather than an empty string.
        StringBuilder stringBuilder = new StringBuilder("");   
        if (src == null || src.length <= 0) {   
            return null;   
        }   
        for (int i = 0; i < src.length; i++) {   
            int v = src[i] & 0xFF;   
            String hv = Integer.toHexString(v);   
            if (hv.length() < 2) {   
                stringBuilder.append(0);   
            }   
            stringBuilder.append(hv);   
        }   
        return stringBuilder.toString();   
    } 
    /**
     * 十六进制字符串转换成字节数组，奇数长度时前补0
     * @param str 十六进制字符串
     */ 
    public static byte[] hexStrToByteArray(String str){   
        // Odd lengths are padded with a leading '0' before pairing, e.g. "abc" becomes "0abc" and
        // yields {0x0a, (byte)0xbc}. A null string throws, and any non-hex pair makes parseInt
        // throw NumberFormatException.
        byte byteArray[] = null;
        int i = 0;
        if(str.length() % 2 == 1){
            byteArray = new byte[str.length() / 2 + 1];
            str = '0' + str;
        }else{
            byteArray = new byte[str.length() / 2];
        }
        for (int j = 0; j < byteArray.length; j++){ 

            String subStr = str.substring(i, i + 2);   
            // Values above 127 wrap when cast, so "ff" becomes -1.
            byteArray[j] = ((byte) Integer.parseInt(subStr, 16)); 

            i = i + 2; 
        } 
        return byteArray; 
    } 
    /**
     * 十六进制字符串转换成字节
     * @param str 十六进制字符串
     */ 
    public static byte hexToByte(String str){   
        // Parses the whole string as base 16 and keeps only the low eight bits, so "1ff" gives -1;
        // invalid hex throws NumberFormatException.
        return (byte) Integer.parseInt(str, 16);
    } 
    /**
     * Holds the open tip dialog so the button listener can dismiss it; a second call while one is
     * showing replaces the reference.
     */
    NormalAlertDialog dialogTip;
    public void showTipDialog(Context context,String title,String content){
        dialogTip = new NormalAlertDialog.Builder(context)
                .setHeight(0.23f)
                .setWidth(0.65f)
                .setTitleVisible(true)
                .setTitleText(title)
                .setTitleTextColor(R.color.black)
                .setContentText(content)
                .setContentTextColor(R.color.black)
                .setSingleMode(true)
                .setSingleButtonText(context.getString(R.string.ok)).setSingleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses and then clears the field, so this instance no longer keeps
                        // the finished dialog.
                        dialogTip.dismiss();
                        dialogTip = null;
                    }
                })

                .setSingleButtonTextColor(R.color.dialog_btn_blue)
                .setCanceledOnTouchOutside(true)
                .create();
        dialogTip.show();
    }
    public static int[] getViewPosition(Context context, View view) {
        // Returns screen coordinates just below the view. x is the view's left edge shifted right
        // by 3 dp, and y is its bottom edge plus 6 dp, both converted to pixels by DisplayUtils.
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int dy = DisplayUtils.dp2px(context, 6);
        location[1] = location[1] + view.getHeight() + dy;
        int dx = DisplayUtils.dp2px(context, 3);
        location[0] = location[0] + dx;
        return location;
    }
    public static void saveConstantBoolean(Context context, String key, boolean res) {
        // Mode 0 is Context.MODE_PRIVATE. Every save and get helper uses this same "config" file,
        // so keys of all types share one namespace.
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key,res);
        // apply updates the in-memory preferences immediately and writes to disk in the
        // background, so a following get already sees the new value.
        editor.apply();
    }
    public static void saveConstantString(Context context, String key, String res) {
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key,res);
        editor.apply();
    }

    public static void saveConstantInt(Context context, String key, int res) {
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key,res);
        editor.apply();
    }

    public static void saveConstantLong(Context context, String key, long res) {
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key,res);
        editor.apply();
    }

    public static void saveConstantFloat(Context context, String key, float res) {
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key,res);
        editor.apply();
    }

    public static float getConstantFloat(Context context, String key) {
        // Missing keys read as 0.0, and reading a key that was stored with another type throws
        // ClassCastException.
        float res = 0.0F;
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        if (sp != null) {
            res = sp.getFloat(key, 0.0F);
        }
        return res;
    }

    public static long getConstantLong(Context context, String key) {
        long res = 0;
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        if (sp != null) {
            res = sp.getLong(key, 0L);
        }
        return res;
    }

    public static boolean getConstantBoolean(Context context,String key) {
        boolean res = false;
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        if(sp!=null) {
            res = sp.getBoolean(key,false);
        }
        return res;
    }
    /**
     * Unlike the two-argument form, this lets the caller choose the value returned for a missing
     * key.
     */
    public static boolean getConstantBoolean(Context context,String key, boolean defaultValue) {
        boolean res = false;
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        if(sp!=null) {
            res = sp.getBoolean(key,defaultValue);
        }
        return res;
    }

    public static String getConstantString(Context context,String key) {
        String res = "";
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        if(sp!=null) {
            // A missing key gives an empty string, so callers cannot tell an absent key from a
            // stored empty value.
            res = sp.getString(key,"");
        }
        return res;
    }
    public static int getConstantInt(Context context, String key) {
        int res = 0;
        SharedPreferences sp = context.getSharedPreferences("config", 0);
        if(sp!=null) {
            res = sp.getInt(key,0);
        }
        return res;
    }

    public static byte[] getBytes4File(File file) throws IOException{
        // Reads the whole file into memory in 1024-byte chunks until read returns -1. Any failure
        // while opening or reading, including a missing file, is printed and turns into a null
        // result, but an IOException thrown while closing in finally still propagates.
        InputStream in = null;
        BufferedInputStream read = null;
        DataInputStream in2 = null;
        ByteArrayOutputStream output = null;
        DataOutputStream out = null;
        try {
            in = new FileInputStream(file);
            read = new BufferedInputStream(in);
            in2 = new DataInputStream(read);
            byte[] buf = new byte[1024];
            int length = 0;
            // 这里将input文件的inputStream写入到buffer中   
            output = new ByteArrayOutputStream();
            out = new DataOutputStream(output);
            // read may return fewer than 1024 bytes, so each pass copies only length bytes.
            while ((length = in2.read(buf)) >= 0) {
                out.write(buf, 0, length);
            }
            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            if (in != null) {
                in.close();
            }
            if (in2 != null) {
                in2.close();
            }
            if (read != null) {
                read.close();
            }
            if (output != null) {
                output.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * 读取输入流的全部内容为byte数组
     * @param in 输入流
     * @return byte数组
     */
    public static byte[] getBytes4File(InputStream in) throws IOException{

        // Drains the given stream to its end and returns its bytes, or null on any read failure.
        // The caller's stream is closed in finally, so it cannot be reused afterwards.
        BufferedInputStream read = null;
        DataInputStream in2 = null;
        ByteArrayOutputStream output = null;
        DataOutputStream out = null;
        try {
            read = new BufferedInputStream(in);
            in2 = new DataInputStream(read);
            byte[] buf = new byte[1024];
            int length = 0;
            // 这里将input文件的inputStream写入到buffer中
            output = new ByteArrayOutputStream();
            out = new DataOutputStream(output);
            while ((length = in2.read(buf)) >= 0) {
                out.write(buf, 0, length);
            }
            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            if (in != null) {
                in.close();
            }
            if (in2 != null) {
                in2.close();
            }
            if (read != null) {
                read.close();
            }
            if (output != null) {
                output.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public static byte[] getFromAssets(Context context, String fileName){
        // Lines are joined without their line terminators, so a file holding "a\nb" yields the
        // bytes of "ab". On a read error the text gathered so far is returned, and a missing asset
        // gives an empty array; getBytes uses the platform default charset.
        String result = "";
        try (InputStreamReader inputReader = new InputStreamReader( context.getAssets().open(fileName) );
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line="";
            while((line = bufReader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.getBytes();
    }
    /**
     * sDoubleValue数据处理
     * 
     */
    public static String formatDoubleDecimal(double doubleValue, int decimalCode) {
        
        // decimalCode 1, 2 or 3 picks that many fraction digits, and any other code falls back to
        // two. The leading 0 keeps one integer digit, so 0.5 with code 2 gives "0.50". Rounding
        // uses DecimalFormat's default half-even mode, and the separator follows the default
        // locale.
        DecimalFormat decimalFormat = null;
        
        if (decimalCode == 1) {
            decimalFormat = new DecimalFormat("######0.0");
        } else if (decimalCode == 2) {
            decimalFormat = new DecimalFormat("######0.00");
        } else if (decimalCode == 3) {
            decimalFormat = new DecimalFormat("######0.000");
        } else {
            decimalFormat = new DecimalFormat("######0.00");
        }
        return decimalFormat.format(doubleValue);
    }

	public static String translateFilterName(Context context, String key) {
		// Unknown keys, including null, are returned unchanged, so the raw filter key is shown
		// when no translation exists.
		String name = key;
        if ("mono".equals(key)) {
            name = context.getString(R.string.native_filter_black_white);
        }else if ("negative".equals(key)) {
            name = context.getString(R.string.native_filter_negative_pic);
        }else if ("solarize".equals(key)) {
            name = context.getString(R.string.native_filter_over_exposure);
        }else if ("sepia".equals(key)) {
            name = context.getString(R.string.native_filter_old_picture);
        }else if ("posterize".equals(key)) {
            name = context.getString(R.string.native_filter_color_separation);
        }else if ("whiteboard".equals(key)) {
            name = context.getString(R.string.native_filter_white_board);
        }else if ("blackboard".equals(key)) {
            name = context.getString(R.string.native_filter_black_board);
        }else if ("aqua".equals(key)) {
            name = context.getString(R.string.native_filter_aqua);
        }else if ("vintage-cold".equals(key)) {
            name = context.getString(R.string.native_filter_vintage_cold);
        }else if ("point-blue".equals(key)) {
            name = context.getString(R.string.native_filter_point_blue);
        }else if ("point-red-yellow".equals(key)) {
            name = context.getString(R.string.native_filter_point_red_yellow);
        }else if ("emboss".equals(key)) {
            name = context.getString(R.string.native_filter_emboss);
        }else if ("sketch".equals(key)) {
            name = context.getString(R.string.native_filter_sketch);
        }else if ("neon".equals(key)) {
            name = context.getString(R.string.native_filter_neon);
        }else if ("beauty".equals(key)) {
            name = context.getString(R.string.native_filter_beauty_face);
        }else if ("none".equals(key)) {
            name = context.getString(R.string.native_filter_none);
        }
		return name;
	}

    public static boolean isZh() {
        Locale locale;
        // From API 24 the first entry of the user's locale list is used, and earlier versions fall
        // back to the default locale. Any language code containing "zh" counts as Chinese.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        if (language != null && language.contains("zh")) { // 中文为zh
            return true;
        } else {
            return false;
        }
    }
    /**
     * 获取刘海屏信息，使用反射调用Hw的方法
     *
     * @return true 表示屏幕包含刘海，false表示不包含刘海
     */
    public static boolean hasNotchInScreen(Context mContext) {
        // Loads a vendor utility class by name and invokes its static no-argument
        // hasNotchInScreen. On devices without that class or method the error is only logged and
        // false is returned.
        boolean ret = false;
        try {
            ClassLoader cl = mContext.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The receiver passed to invoke is ignored for a static method.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtils.e("getCmd","hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e("getCmd","hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e("getCmd","hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Feature flags for the reflective isFeatureSupport call; only the notch flag is used below.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;//是否有圆角
    /**
     * 判断oppo是否有凹槽
     */
    public static boolean hasNotchInOppo(Context mContext) {
        // Reads a vendor system-feature flag; devices that do not declare it report false.
        return mContext.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    /**
     * 判断vivo是否有凹槽，使用反射调用FtFeature的方法
     */
    public static boolean hasNotchInScreenAtVivo(Context mContext) {
        // Same reflective pattern as hasNotchInScreen, but it calls static isFeatureSupport(int)
        // with NOTCH_IN_SCREEN_VOIO. Any failure is logged and yields false.
        boolean ret = false;
        try {
            ClassLoader cl = mContext.getClassLoader();
            Class FtFeatureUtil = cl.loadClass("com.util.FtFeature");
            Method get = FtFeatureUtil.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeatureUtil, NOTCH_IN_SCREEN_VOIO);
        } catch (ClassNotFoundException e) {
            LogUtils.e("getCmd","hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.e("getCmd","hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            LogUtils.e("getCmd","hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    public boolean apiLevelMoreThan(int versionCode){
       // Inclusive comparison: true when the running API level equals or exceeds versionCode.
       return  android.os.Build.VERSION.SDK_INT>=versionCode;
    }

    public static int getWidth(Context mContext){
        // A null context gives 0. Otherwise it returns the current display width in pixels, which
        // changes with orientation.
        if(mContext==null)return 0;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static Bitmap getNinePatchBitmap(int drawable, int width, int height, Context mContext) {
        // Decodes the resource and reuses its nine-patch chunk, so the drawable stretches only the
        // marked regions. It is then drawn into a new ARGB_8888 bitmap of the requested width and
        // height.
        Bitmap srcBitMap = BitmapFactory.decodeResource(mContext.getResources(), drawable);//加载资源图片
        byte[] srcByte = srcBitMap.getNinePatchChunk();//获取原图的特征块
        NinePatchDrawable ninePatch = new NinePatchDrawable(mContext.getResources(), srcBitMap, srcByte, new Rect(), null);
        ninePatch.setBounds(0, 0, width, height);//这里是设定大小
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//创建图片
        Canvas canvas = new Canvas(bitmap);
        ninePatch.draw(canvas);//绘制到canvas上
        return bitmap;
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel, e.g. 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same rounding, e.g. 100 px at density 2.75 gives 36.36 + 0.5,
        // truncated to 36.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static  <V,T> List<V> getObjAttr(Class<T> clazz){
        // Collects the value of each declared field, making non-public fields accessible for the
        // read and restoring the flag after a successful read. Because get receives the Class
        // object as its receiver, only static fields produce values; an instance field makes get
        // throw, and that field is printed and skipped. The cast to V is unchecked, so a wrong V
        // fails later where the caller uses the element.
        Field[] fields = clazz.getDeclaredFields();
        List<V> vList = new ArrayList<>();
        for(Field f:fields){
            f.getName();
            try {
                boolean oldAccessible = f.isAccessible();
                if(!oldAccessible){
                    f.setAccessible(true);
                }
                V v = (V)f.get(clazz);
                vList.add(v);
                if (!oldAccessible) {
                    f.setAccessible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vList;
    }

    /**
     * 此方法用来判断当前应用的运行网络是否可用
     */
    public static boolean isNetworkEnable() {
        // Runs an external ping of three packets to a fixed public host and blocks until it exits;
        // exit status 0 means replies came back. Because waitFor blocks for the whole ping, this
        // should not run on the UI thread. Any exec failure or interruption returns false.
        Runtime runtime = Runtime.getRuntime();
        try {
            Process mPingProcess = runtime.exec("ping -c 3 www.baidu.com");
            int mExitValue = mPingProcess.waitFor();
            LogUtils.w("Avalible", "Process:" + mExitValue);
            if (mExitValue == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    public static int getOrientationDegree(int orientation){
        // Buckets a 0–360 sensor angle into 0, 90, 180 or 270. The checks run in order and later
        // ones overwrite earlier ones, so 300 ends at 270 while 340 stays 0. Values outside 0–360
        // return 0.
        int sensorDegree = 0;
        if (orientation >= 255 && orientation <= 360 ) {
            sensorDegree = 0;
        }
        if (orientation >=0 && orientation <= 45) {
            sensorDegree = 0;
        }
        if (orientation > 45 && orientation <= 135) {
            sensorDegree = 90;
        }
        if (orientation > 135 && orientation <= 225) {
            sensorDegree = 180;
        }
        if (orientation > 225  && orientation <= 315) {
            sensorDegree = 270;
        }
      return sensorDegree;
    }
}
