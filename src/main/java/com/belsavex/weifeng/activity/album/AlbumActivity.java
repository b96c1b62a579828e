/*
 * Shows a grid of the app's saved pictures and thumbnails and lets the user open one or select and
 * delete several. Each onResume reloads the grid from the image and thumbnail folders under
 * mSaveRoot into paths and a fresh adapter. A tap opens AlbumItemActivity with the path stored in
 * the tapped view's tag, unless the grid is in edit mode. Long press or the enter button switches
 * to edit mode, where onCheckedChanged keeps the counter and the delete and move buttons in step
 * with the selection. Confirming the delete dialog removes the selected files, reloads the grid
 * and leaves edit mode.
 */
package com.belsavex.weifeng.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsavex.weifeng.Interface.DialogOnClickListener;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.widget.NormalAlertDialog;
import com.geekwfcamera.FileOperateUtil;
import com.geekwfcamera.album.view.AlbumGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AlbumActivity extends Activity implements View.OnClickListener, AlbumGridView.OnCheckedChangeListener {

    private AlbumGridView mAlbumView;
    private LinearLayout mBackView;
    private TextView mLeaveView, mEnterView, mSelectAllView, mSelectedCounterView;

    private RelativeLayout mDeleteButton;
    private Button mCutButton;
    private String mSaveRoot;
    private View emptyView;
    /**
     * Absolute paths shown by the grid; the edit and selection methods check that it is non-empty
     * before touching the grid's state.
     */
    private ArrayList<String> paths;
    public static final String TAG = "AlbumActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity);
        emptyView = findViewById(R.id.empty_tv_album);

        ((TextView) findViewById(R.id.albumaty_finish)).setText(getString(R.string._return));

        mAlbumView = findViewById(R.id.albumview);

        mEnterView = findViewById(R.id.header_bar_enter_selection);
        mLeaveView = findViewById(R.id.header_bar_leave_selection);

        mSelectAllView = findViewById(R.id.select_all);
        mSelectedCounterView = findViewById(R.id.header_bar_select_counter);

        mDeleteButton = findViewById(R.id.deletepic);
        mCutButton = findViewById(R.id.move);
        mBackView = findViewById(R.id.header_bar_back);

        mSelectedCounterView.setText("0");
        mEnterView.setOnClickListener(this);
        mLeaveView.setOnClickListener(this);
        mSelectAllView.setOnClickListener(this);

        mDeleteButton.setOnClickListener(this);
        mCutButton.setOnClickListener(this);
        mBackView.setOnClickListener(this);

        mAlbumView.setEmptyView(emptyView);
        mAlbumView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // In edit mode a tap does not open the viewer.
                if (mAlbumView.getEditable()) {
                    return;
                }

                Intent intent = new Intent(AlbumActivity.this, AlbumItemActivity.class);
                intent.putExtra("path", view.getTag().toString());
                AlbumActivity.this.startActivity(intent);
            }
        });

        mAlbumView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Returns true either way so the long press counts as handled; edit mode is
                // entered only when not already active.
                if (mAlbumView.getEditable()) {
                    return true;
                }
                enterEdit();
                return true;
            }
        });
        // Relative folder handed to FileOperateUtil.getFolderPath for both the image and thumbnail
        // listings on every resume.
        mSaveRoot = "DCIM/WF";

    }



    /**
     * Lists files ending in suffix from the image and thumbnail folders for folder, skips null or
     * empty listings, merges and sorts them with FileOperateUtil.sortList, then replaces paths and
     * sets a new adapter built on it.
     */
    public void loadAlbum(String folder, String suffix) {
        List<File> list = FileOperateUtil.listFiles(
                FileOperateUtil.getFolderPath(this, FileOperateUtil.TYPE_IMAGE, folder),
                suffix);
        List<File> elist = FileOperateUtil.listFiles(
                FileOperateUtil.getFolderPath(this, FileOperateUtil.TYPE_THUMBNAIL, folder),
                suffix);


        ArrayList<File> files = new ArrayList<File>();

        if (list != null && list.size() > 0)
            files.addAll(list);

        if (elist != null && elist.size() > 0)
            files.addAll(elist);

        FileOperateUtil.sortList(files, false);
        paths = new ArrayList<String>();
        if (files.size() > 0) {
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        mAlbumView.setAdapter(mAlbumView.new AlbumViewAdapter(paths));

        // For an empty album paths is already empty; the grid is still refreshed so that it
        // reflects no items and the view passed to setEmptyView can show.
        if (files.size() == 0 && mAlbumView != null) {
            paths.clear();
            mAlbumView.notifyDataSetChanged();
        }
    }

    /**
     * Deletes each file whose source no longer exists: a path containing "VID_" is mapped by
     * replacing "thumbnail" with "VID_" and "jpg" with "mp4", any other path by replacing
     * "thumbnail" with "IMG_". Returns the same list it was given.
     */
    private List<File> whetherTheOrienIsExist(List<File> files) {

        for (int i = 0; i < files.size(); i++) {

            File file = files.get(i);

            String fileAbsolutePath = file.getAbsolutePath();

            if (fileAbsolutePath != null && fileAbsolutePath.contains("VID_")) {
                String replace = fileAbsolutePath.replace("thumbnail", "VID_").replace("jpg", "mp4");
                if (!new File(replace).exists()) {
                    files.remove(file);
                    file.delete();
                }
            } else if (fileAbsolutePath != null) {
                String replace = fileAbsolutePath.replace("thumbnail", "IMG_");
                if (!new File(replace).exists()) {
                    files.remove(file);
                    file.delete();
                }
            }

        }

        return files;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on each resume so files changed while this page was hidden show up.
        loadAlbum(mSaveRoot, ".jpg");

        if (mAlbumView != null && paths != null && paths.size() > 0) {
            mAlbumView.notifyDataSetChanged();
        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_all:
                selectAllClick();
                break;
            case R.id.deletepic:
                showdeleteDialog();
                break;
            case R.id.header_bar_enter_selection:
                enterEdit();
                break;
            case R.id.header_bar_leave_selection:
                leaveEdit();
                break;
            case R.id.header_bar_back:
                finish();
                break;
        }
    }

    /**
     * The header switches to the selection bar and the bottom bar appears; the grid itself enters
     * edit mode only when there are paths. Delete and move start disabled until onCheckedChanged
     * reports a selection, and the select-all label is reset so the next selectAllClick selects.
     */
    private void enterEdit() {
        if (mAlbumView != null && paths != null && paths.size() > 0) {
            mAlbumView.setEditable(true, this);
        }

        mSelectAllView.setText(getResources().getString(R.string.album_phoot_select_all));
        mDeleteButton.setEnabled(false);
        mCutButton.setEnabled(false);
        findViewById(R.id.header_bar_navi).setVisibility(View.GONE);
        findViewById(R.id.header_bar_select).setVisibility(View.VISIBLE);
        findViewById(R.id.album_bottom_bar).setVisibility(View.VISIBLE);

    }

    /**
     * Restores the normal header and hides the bottom bar; the select-all label is left as it is
     * because enterEdit resets it.
     */
    private void leaveEdit() {
        if (mAlbumView != null && paths != null && paths.size() > 0) {
            mAlbumView.setEditable(false);
        }

        mCutButton.setEnabled(false);
        findViewById(R.id.header_bar_navi).setVisibility(View.VISIBLE);
        findViewById(R.id.header_bar_select).setVisibility(View.GONE);
        findViewById(R.id.album_bottom_bar).setVisibility(View.GONE);

    }

    /**
     * The toggle state lives in the label text: while it reads select all, a click selects
     * everything and flips the label to unselect all; otherwise everything is unselected and the
     * label flips back.
     */
    private void selectAllClick() {
        if (mSelectAllView.getText().equals(getResources().getString(R.string.album_phoot_select_all))) {
            if (mAlbumView != null && paths != null && paths.size() > 0) {
                mAlbumView.selectAll(this);
            }
            mSelectAllView.setText(getResources().getString(R.string.album_phoot_unselect_all));
        } else {
            if (mAlbumView != null && paths != null && paths.size() > 0) {
                mAlbumView.unSelectAll(this);
            }
            mSelectAllView.setText(getResources().getString(R.string.album_phoot_select_all));
        }
    }

    NormalAlertDialog deleteDialog;

    public void showdeleteDialog() {
        // The left button only closes the dialog; the right one deletes every selected path
        // through FileOperateUtil.deleteSourceFile, then reloads the grid and leaves edit mode.
        deleteDialog = new NormalAlertDialog.Builder(this).setHeight(0.23f).setWidth(0.65f).setTitleVisible(true).setTitleText(getString(R.string.common_delete)).setTitleTextColor(R.color.black).setContentText(getString(R.string.are_you_sure_to_delete) + "?").setContentTextColor(R.color.black).setLeftButtonText(getString(R.string.cancel)).setLeftButtonTextColor(R.color.black).setRightButtonText(getString(R.string.ok)).setRightButtonTextColor(R.color.black).setOnclickListener(new DialogOnClickListener() {

            @Override
            public void clickLeftButton(View view) {
                deleteDialog.dismiss();
                deleteDialog = null;
            }

            @Override
            public void clickRightButton(View view) {

                // Read before anything is deleted; its size is compared with paths below.
                Set<String> filePaths = mAlbumView.getSelectedItems();

                for (String filePath : filePaths) {
                    FileOperateUtil.deleteSourceFile(filePath, AlbumActivity.this);

                }

                // When everything was selected, the counter is reset directly; loadAlbum below
                // reloads the grid. Any exception there is logged and ignored.
                if (paths != null && paths.size() == filePaths.size()) {
                    try {
                        mSelectedCounterView.setText("0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Reloading after the deletes makes paths and the grid reflect only what remains;
                // leaveEdit then restores the normal header.
                loadAlbum(mSaveRoot, ".jpg");
                leaveEdit();
                deleteDialog.dismiss();
                deleteDialog = null;
            }
        }).create();
        deleteDialog.show();

    }

    /**
     * Example: three selected items show "3" and enable delete and move; clearing the selection
     * shows "0" and disables both.
     */
    @Override
    public void onCheckedChanged(Set<String> selectedItems) {
        mSelectedCounterView.setText(String.valueOf(selectedItems.size()));
        if (selectedItems.size() > 0) {
            mDeleteButton.setEnabled(true);
            mCutButton.setEnabled(true);
        } else {
            mDeleteButton.setEnabled(false);
            mCutButton.setEnabled(false);
        }
    }

}
