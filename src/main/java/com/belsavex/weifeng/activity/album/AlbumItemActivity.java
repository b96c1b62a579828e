/*
 * Shows the app's saved photos and video thumbnails full screen in a swipeable pager and acts on
 * whichever page is on display. onCreate reads an optional "path" extra, builds the file list in
 * loadAlbum and opens the pager at the matching page. The load, the page-change listener and the
 * delete dialog then keep currentFileName, shownFilePath and the "n/total" counter in step with
 * the shown page. The bottom-bar buttons share, delete or edit that file, or show its details in a
 * popup, and a tap on the image fades both bars in or out. For entries typed SOURCE_VIDEO_CACHED,
 * the file that is played, shared or described comes from swapping "cached" for "WFVideo" and
 * "jpg" for "mp4" in the shown path.
 */
package com.belsavex.weifeng.activity.album;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.belsavex.weifeng.Interface.DialogOnClickListener;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.utils.FileUtils;
import com.belsavex.weifeng.utils.LogUtils;
import com.belsavex.weifeng.utils.UtilsWF;
import com.belsavex.weifeng.widget.NormalAlertDialog;
import com.geekwfcamera.FileOperateUtil;
import com.geekwfcamera.album.view.AlbumViewPager;
import com.geekwfcamera.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the click handler for the bar buttons and as the tap handler that the pager
 * forwards from its photo views.
 */
public class AlbumItemActivity extends Activity implements
		View.OnClickListener, PhotoViewAttacher.OnViewTapListener {

    public static final String TAG="AlbumItemActivity";


    /**
     * Custom pager that holds the adapter built from paths and performs the deletion of the shown
     * item.
     */
    private AlbumViewPager mViewPager;

    private View mHeaderBar;
    private View mBottomBar;

    /**
     * Read by the edit button through editInGallery; stays null until an extra arrives or a
     * non-empty album loads.
     */
    String currentFileName=null;
    private FrameLayout mFramelayout;
    private LinearLayout mBackView;
    private TextView mCountView;

    private LinearLayout mVideoLiearContainer;
    private View mEditMedia;
    private RelativeLayout mDeleteButton;
    private RelativeLayout mMediaShare;
    private RelativeLayout mPictureDetail;

    /**
     * Inflated again on every detail request, so it only ever refers to the most recently opened
     * popup.
     */
    private View fileDetailInfo;

    /**
     * Shorter and longer screen side regardless of rotation, e.g. a 1920x1080 landscape display
     * gives mWidth 1080 and mHeight 1920.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Absolute paths in pager order; stays null while no album has loaded, and the delete dialog
     * reads the newly shown path from it.
     */
    private List<String> paths;

    /**
     * Relative folder name passed to FileOperateUtil to locate both the image folder and the
     * thumbnail folder.
     */
    private String mSaveRoot;
    private AlItemSetOrienListener alItemSetOrienListener;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Full screen is requested before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_albumitem);

        mViewPager=findViewById(R.id.albumviewpager);
        // Keeps three pages on each side of the shown one alive, so short swipes do not reload
        // images.
        mViewPager.setOffscreenPageLimit(3);

        mBackView=findViewById(R.id.header_bar_photo_back);
        mCountView=findViewById(R.id.header_bar_photo_count);


        mHeaderBar=findViewById(R.id.album_item_header_bar);
        mBottomBar=findViewById(R.id.album_item_bottom_bar);

        mEditMedia=findViewById(R.id.editor_media);
        mDeleteButton=findViewById(R.id.deletepic);
        mMediaShare=findViewById(R.id.media_share);
        mPictureDetail=findViewById(R.id.picture_detail);


        mVideoLiearContainer=findViewById(R.id.video_linear_container);

        mFramelayout=findViewById(R.id.pagerview);
        
        mBackView.setOnClickListener(this);
        mCountView.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mMediaShare.setOnClickListener(this);
        mPictureDetail.setOnClickListener(this);
        mEditMedia.setOnClickListener(this);


        // Environment.DIRECTORY_DCIM is the plain name "DCIM", so the root handed on is "DCIM/WF",
        // not an absolute path.
        mSaveRoot=Environment.DIRECTORY_DCIM+"/WF";



        // Registered before loadAlbum, so a setCurrentItem to a non-zero page during loading is
        // also reported through onPageSelected.
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mViewPager.setOnViewTapListener(this);

        Bundle bundle=getIntent().getExtras();

        // Without extras currentFileName stays null, no file name matches in loadAlbum and the
        // album opens at page 0.
        if(bundle!=null)
        {
            currentFileName=bundle.getString("path");
        }
        // shownFilePath starts as the path passed in the intent and, like currentFileName, is
        // replaced with the shown page's absolute path when the album loads, on every page
        // selection and after a delete.
        shownFilePath=currentFileName;
        LogUtils.e(TAG,"onCreate: uploadfile=="+shownFilePath);
        Display d = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        d.getSize(p);
        int width = p.x;
        int height = p.y;
        mWidth = width > height ? height : width;
        mHeight = width > height ? width : height;

        // Enabled here and disabled again in onStop.
        alItemSetOrienListener=new AlItemSetOrienListener(this);
        alItemSetOrienListener.enable();

        loadAlbum(mSaveRoot,shownFilePath);
    }


    /**
     * 加载图片列表
     */

    public void loadAlbum(String saveRoot,String currentFilePath){
        // Thumbnails and images live in separate folders under the same root; only ".jpg" files
        // are listed from each.
        String cameraPath = FileOperateUtil.getFolderPath(this,FileOperateUtil.TYPE_IMAGE,saveRoot);
        String recorderPath = FileOperateUtil.getFolderPath(this,FileOperateUtil.TYPE_THUMBNAIL,saveRoot);
        List<File> mCameraList =FileOperateUtil.listFiles(cameraPath,".jpg");
        List<File> mRecorderList=FileOperateUtil.listFiles(recorderPath,".jpg");
        List<File> mFilesList=new ArrayList<>();
        // A null or empty list is skipped; thumbnails are appended before images, but sortList
        // below decides the final order.
        if(mRecorderList!=null&&mRecorderList.size()>0){
            mFilesList.addAll(mRecorderList);
        }
        if(mCameraList!=null&&mCameraList.size()>0){
            mFilesList.addAll(mCameraList);
        }

        // The current index is searched only after sorting, so it points into the sorted order the
        // pager will show.
        FileOperateUtil.sortList(mFilesList,false);

        if(mFilesList.size()>0) {
            paths = new ArrayList<>();
            int pageCurrentIndex=0;
            for (File file:mFilesList) {
                // Matching is by substring: a requested path ending in "/IMG_1.jpg" matches a
                // listed file named "IMG_1.jpg". A later match overwrites an earlier one, and no
                // match leaves the index at 0.
                if(currentFilePath!=null&& currentFilePath.contains(file.getName())){
                    pageCurrentIndex=mFilesList.indexOf(file);
                }
                paths.add(file.getAbsolutePath());
            }
            // The adapter is built from paths, so paths and the pager share the same order and
            // indices.
            mViewPager.setAdapter(mViewPager.new  ViewPagerAdapter(paths));
            mViewPager.setCurrentItem(pageCurrentIndex);
            // Index 0 fires no page selection, so the shown file is taken here.
            currentFileName=shownFilePath=paths.get(pageCurrentIndex);
            // Counter is 1-based, e.g. index 2 of five files shows "3/5".
            mCountView.setText((pageCurrentIndex + 1)+ "/" + paths.size());

        }else{
            // An empty album sets no adapter and leaves paths as it was, so it stays null on a
            // first load.
            mCountView.setText("0/0");

        }
    }

    /**
     * 调用第三方图片编辑
     * @param path
     */
    private void editInGallery(String path){
        // Only the image branch below uses this edit intent; the video branches build their own
        // view intents.
        Intent intent=new Intent("android.intent.action.EDIT");
        if(FileOperateUtil.getSourceType(path).equals(FileOperateUtil.SourceType.SOURCE_VIDEO)){
            //直接打开视频
            Intent intentVideo=new Intent(Intent.ACTION_VIEW);
            // Plain videos are opened with a URI parsed straight from the path and with no read
            // grant.
            intentVideo.setDataAndType(Uri.parse(path),"video/mp4");
            startActivity(intentVideo);

        }else  if(FileOperateUtil.getSourceType(path).equals(FileOperateUtil.SourceType.SOURCE_VIDEO_CACHED)){
            //直接打开视频
            String videoPath=path.replace("cached","WFVideo").replace("jpg","mp4");
            Intent intentVideo=new Intent(Intent.ACTION_VIEW);
            intentVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority string must match the FileProvider declared in the manifest, and
            // getUriForFile throws IllegalArgumentException for a file outside that provider's
            // configured folders.
            intentVideo.setDataAndType(FileProvider.getUriForFile(this, "com.belsavex.general.fileprovider", new File(videoPath)),"video/mp4");
            try {
                startActivity(intentVideo);
            } catch (ActivityNotFoundException e) {
                // Only a missing viewer is caught here; other failures propagate.
                Toast.makeText(AlbumItemActivity.this,getString(R.string.file_open_error),Toast.LENGTH_SHORT).show();
            }

        }else if(FileOperateUtil.getSourceType(shownFilePath).equals(FileOperateUtil.SourceType.SOURCE_IMAGE)){
            File file=new File(path);
            Uri im_uri = FileProvider.getUriForFile(this, "com.belsavex.general.fileprovider", file);
            intent.setDataAndType(im_uri,"image/*");
            // setFlags replaces any earlier flags; the read grant lets the chosen editor open the
            // content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, null));

        }else{
            Toast.makeText(AlbumItemActivity.this,getString(R.string.file_open_error),Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The counter text is clickable but its case does nothing.
        switch (v.getId()){
            case R.id.header_bar_photo_back:
                this.finish();
                break;
            case R.id.media_share:
                // shownFilePath is null only when no file has been shown, e.g. after an empty load
                // or when the last file was deleted.
                if(shownFilePath!=null) {

                    if (FileOperateUtil.getSourceType(shownFilePath).equals(FileOperateUtil.SourceType.SOURCE_VIDEO)) {
                        shareSingleImage(shownFilePath,"video/mp4");
                    } else if (FileOperateUtil.getSourceType(shownFilePath).equals(FileOperateUtil.SourceType.SOURCE_VIDEO_CACHED)) {
                        // The mp4 is shared rather than its thumbnail.
                        String realPath=shownFilePath.replace("cached","WFVideo").replace("jpg","mp4");
                        shareSingleImage(realPath,"video/mp4");
                    }else if (FileOperateUtil.getSourceType(shownFilePath).equals(FileOperateUtil.SourceType.SOURCE_IMAGE)) {
                        shareSingleImage(shownFilePath,"image/*");
                    }else{
                        Toast.makeText(this, getString(R.string.file_open_error), Toast.LENGTH_SHORT).show();
                    }
                }else{
                   Toast.makeText(this, getString(R.string.file_open_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.header_bar_photo_count:
                break;
            case R.id.deletepic:
                // Nothing is deleted here; the dialog's right button performs the delete.
                showTipDialog();
                break;
            case R.id.picture_detail:
                //直接显示图片信息
                showPicDetailInfo();
                break;
            case R.id.editor_media:
                // Edit works on currentFileName, whereas share and details use shownFilePath; all
                // three update paths set both to the same value.
                editInGallery(currentFileName);
                break;
        }
    }

    String shownFilePath=null;


    private void showPicDetailInfo() {
        // Local copy, because it is rewritten below for cached videos without touching the field.
        String currentFilePath=shownFilePath;
        fileDetailInfo=LayoutInflater.from(this).inflate(R.layout.file_detail_info,null);

        TextView nameTextView=fileDetailInfo.findViewById(R.id.media_title_names);
        TextView filesizeTextView=fileDetailInfo.findViewById(R.id.file_size);
        View filedetailcontrolview=fileDetailInfo.findViewById(R.id.close_filedetail_info);
        TextView datetext=fileDetailInfo.findViewById(R.id.file_date_detail);
        View enterfileTextView=fileDetailInfo.findViewById(R.id.enter_file_dir);
        TextView storagepath=fileDetailInfo.findViewById(R.id.storage_path);
        
        Display d2 = getWindowManager().getDefaultDisplay();
        Point p2 = new Point();
        d2.getSize(p2);
        //获得对应的屏幕分辨率
        final PopupWindow popWindow = new PopupWindow(fileDetailInfo, p2.x*7/10, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so the popup, made outside-touchable and focusable, can be
        // dismissed by touches outside it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setAnimationStyle(R.style.animation_camerafunc_enter_exit);
        popWindow.update();
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        // Anchored to the pager frame only to obtain its window; the position is absolute because
        // of NO_GRAVITY.
        popWindow.showAtLocation(mFramelayout,Gravity.NO_GRAVITY,p2.x*3/20,p2.y/6);
        
        filedetailcontrolview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        // With no file the popup stays open but empty, closable only by its close view or an
        // outside touch.
        if(currentFilePath==null){return;}

        //获取文件名、文件创建时间、文件大小（需要计算、该文件路径）
        String fileNames=getFileName(currentFilePath);
        nameTextView.setText(fileNames);
        //date=yyyy-MM-dd-HH:mm:ss

         String date=fileNames.substring(4,8)+"-"+fileNames.substring(8,10)+"-"+fileNames.substring(10,12)+"-"+fileNames.substring(12,14)+":"+fileNames.substring(14,16)+":"+fileNames.substring(16,18);
         datetext.setText(date);
         // Location and size refer to the mp4, not to the thumbnail.
         if(currentFilePath.contains("cached")){
             currentFilePath=currentFilePath.replace("cached","WFVideo").replace("jpg","mp4");
         }
         // Shows only the part after "emulated/0"; a path without that text has no second element
         // and throws here.
         storagepath.setText(currentFilePath.split("emulated/0")[1]);

        //文件大小
        File file=new File(currentFilePath);
        // A missing file leaves the size field with its layout default.
        if(file.exists()){
            try {
                filesizeTextView.setText(FileUtils.FormatFileSize(FileUtils.getFileSize(file)));
            }catch (Exception e){
                e.printStackTrace();
                filesizeTextView.setText(getString(R.string.Unknown));
            }
        }
        //在相册中打开
        final String path=currentFilePath;
        enterfileTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(path!=null){
                // All three known types open the same MediaStore images collection in a viewer
                // rather than the file itself; any other type gets a toast.
                if (FileOperateUtil.getSourceType(path).equals(FileOperateUtil.SourceType.SOURCE_VIDEO)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivity(intent);
                } else if (FileOperateUtil.getSourceType(path).equals(FileOperateUtil.SourceType.SOURCE_VIDEO_CACHED)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivity(intent);
                } else if (FileOperateUtil.getSourceType(path).equals(FileOperateUtil.SourceType.SOURCE_IMAGE)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivity(intent);
                } else {
                    Toast.makeText(AlbumItemActivity.this, getString(R.string.file_open_error), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(AlbumItemActivity.this, getString(R.string.file_open_error), Toast.LENGTH_SHORT).show();
            }
        
            }
        });
    }

    /**
     * 从不同的文件类型中返回不同的格式名称
     * @param currentFilePath
     * @return
     */
    public String getFileName(String currentFilePath){
        String fileNames;
        // Cached videos are named after their mp4, e.g. "…/cached/VID_a.jpg" gives "VID_a.mp4";
        // other paths return the tail from "IMG_". The chosen prefix must occur in the path,
        // otherwise indexOf gives -1 and substring throws.
        if(FileOperateUtil.getSourceType(currentFilePath).equals(FileOperateUtil.SourceType.SOURCE_VIDEO_CACHED)){
            String videoPath=currentFilePath.replace("cached","WFVideo").replace("jpg","mp4");
            fileNames=videoPath.substring(videoPath.indexOf("VID_"),videoPath.length());
        }else{
            fileNames=currentFilePath.substring(currentFilePath.indexOf("IMG_"),currentFilePath.length());
        }
        return fileNames;
    }


    /**
     * Returns silently for a missing file; otherwise starts a GET_CONTENT intent for the file URI
     * directly and then again through a chooser.
     */
    private void openAssignFolder(String path){
        File file =new File(path);
        if(!file.exists()){
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setDataAndType(Uri.fromFile(file),"file/*");
        try {
            startActivity(intent);
            startActivity(Intent.createChooser(intent, "选择浏览工具"));

        } catch (ActivityNotFoundException e) {

            e.printStackTrace();
        }
    }

    public void  shareSingleImage(String imagePath,String datatype){
        // Share always goes through FileProvider, so the same authority and folder rules as in
        // editInGallery apply.
        Uri uri = FileProvider.getUriForFile(this, "com.belsavex.general.fileprovider", new File(imagePath));
        LogUtils.d("share","uri:"+uri);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);//设置分享行为
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);//添加分享内容
        shareIntent.setType(datatype);//分享发送的数据类型
        // The chooser wraps the ACTION_SEND intent, so the user picks the target app each time.
        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_to));//选择分享途径
        startActivity(shareIntent);
    }

    /**
     * Set to null by either button, so each delete request builds a fresh dialog.
     */
    NormalAlertDialog deleteDialog;
    private void showTipDialog() {
        deleteDialog =new NormalAlertDialog.Builder(this).setHeight(0.23f)
                .setWidth(0.65f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.common_delete_file))
                .setTitleTextColor(R.color.black)
                .setContentText(getString(R.string.are_you_sure_to_delete)+"?")
                .setContentTextColor(R.color.black)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.black)
                .setRightButtonText(getString(R.string.ok))
                .setRightButtonTextColor(R.color.highLightColor)
                .setOnclickListener(new DialogOnClickListener() {
                    @Override
                    public void clickLeftButton(View view) {
                        deleteDialog.dismiss();
                        deleteDialog=null;

                    }

                    @Override
                    public void clickRightButton(View view) {
                        try {
                        // deleteCurrentPath returns the new "position/count" text, or null to
                        // leave the counter unchanged; the item now shown becomes the current file.
                        // Exceptions are swallowed so the dialog below is always dismissed.
                        String countInf=mViewPager.deleteCurrentPath();
                        if(countInf!=null){
                            mCountView.setText(countInf);
                            currentFileName=shownFilePath=paths.isEmpty()?null:paths.get(mViewPager.getCurrentItem());
                        }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Dismissed after the try block, so even a failed delete closes the
                        // dialog.
                        deleteDialog.dismiss();
                        deleteDialog=null;
                    }
                }).create();
        deleteDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops sensor callbacks while the screen is hidden.
        alItemSetOrienListener.disable();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped; the listener was already disabled in onStop.
        alItemSetOrienListener=null;
    }


    @Override
    public void onViewTap(View view, float x, float y) {
        // Visibility decides the direction: visible bars fade out, hidden bars fade back in.
        if (mHeaderBar.getVisibility() == View.VISIBLE) {
            // Add animation
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
            mHeaderBar.startAnimation(anim);
            // One animation object drives both bars, so they fade together over the same 300 ms.
            mBottomBar.startAnimation(anim);
            mHeaderBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
        } else {
            // Add animation
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            mHeaderBar.startAnimation(anim);
            mBottomBar.startAnimation(anim);
            mHeaderBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {


            // Without an adapter the counter reads "0/0" and the current paths are left unchanged.
            if(mViewPager.getAdapter()!=null){
                mCountView.setText((position + 1)+ "/" + mViewPager.getAdapter().getCount());
                // paths and adapter positions share indices, so the selected position maps
                // straight to its file.
                currentFileName=paths.get(position);
                shownFilePath=paths.get(position);
                LogUtils.e(TAG, "onPageSelected: 路径=="+shownFilePath);
            }else{
                mCountView.setText("0/0");
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Reports device rotation to controlRotationView as a degree value from
     * UtilsWF.getOrientationDegree.
     */
    private class AlItemSetOrienListener extends OrientationEventListener {

        public AlItemSetOrienListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN arrives when the device lies flat; such readings are ignored.
            if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            orientation = UtilsWF.getOrientationDegree(orientation);
            controlRotationView(orientation);
        }
    }

    /**
     * -1 is not a degree value, so the first valid reading always counts as a change.
     */
    int mOldOrientation=-1;

    /**
     * Only records the latest orientation; no view is rotated here.
     */
    private void controlRotationView(int orientation) {
        if (orientation != mOldOrientation) {
            mOldOrientation = orientation;
        }
    }

}
