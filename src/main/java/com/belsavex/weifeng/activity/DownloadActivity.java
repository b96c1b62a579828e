package com.belsavex.weifeng.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.Bind;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTask;
import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.manager.GimbalProductManager;

import java.io.File;

/**
 * Downloads the electronic manual of the product passed as "selected_product_config" (300, 310 or
 * 710; anything else means the first product) into the app's files, shows the progress and opens
 * the finished file with the system viewer. Aria reports through
 * DownloadActivity$$DownloadListenerProxy, which calls the methods below by name.
 */
public class DownloadActivity extends BaseActivity {

    @Bind(R.id.app_toolbar_title_tv)
    TextView appToolbarTitleTv;
    @Bind(R.id.download_status_tv)
    TextView downloadStatusTv;
    @Bind(R.id.download_progress_bar)
    ProgressBar downloadProgressBar;
    private String productName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appToolbarTitleTv.setText(getString(R.string.instruction_book_electric));
        // Same order as GimbalProductManager.productNames and R.array.product_manual_files.
        int position;
        switch (getIntent().getIntExtra("selected_product_config", 300)) {
            case 310:
                position = 1;
                break;
            case 710:
                position = 2;
                break;
            default:
                position = 0;
        }
        productName = GimbalProductManager.productNames[position];
        String fileName = getResources().getStringArray(R.array.product_manual_files)[position];
        Aria.download(this).register();
        Aria.download(this).load(getString(R.string.manual_base_url) + fileName)
                .setFilePath(new File(new File(getFilesDir(), "manuals"), fileName).getPath())
                .start();
    }

    @Override
    protected void onDestroy() {
        Aria.download(this).unRegister();
        super.onDestroy();
    }

    void onPre(DownloadTask task) {
        downloadStatusTv.setText(getString(R.string.manual_downloading, productName, 0));
    }

    void running(DownloadTask task) {
        downloadProgressBar.setProgress(task.getPercent());
        downloadStatusTv.setText(getString(R.string.manual_downloading, productName, task.getPercent()));
    }

    /** Hands the file to a viewer through the FileProvider, which the viewer may read from. */
    void taskComplete(DownloadTask task) {
        downloadStatusTv.setText(R.string.manual_downloaded);
        Uri uri = FileProvider.getUriForFile(this, "com.belsavex.general.fileprovider", new File(task.getFilePath()));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(getString(R.string.no_app_to_open_manual), ToastStyle.TOAST_ERROR);
        }
    }

    void taskFail(DownloadTask task, Exception e) {
        downloadStatusTv.setText(R.string.manual_download_failed);
        showToast(getString(R.string.manual_download_failed), ToastStyle.TOAST_ERROR);
    }

    // onPre has already shown the download.
    void taskStart(DownloadTask task) {
    }

    // The Aria stand-in has no queue, pause, resume, cancel or ranged download: these never come.

    void taskResume(DownloadTask task) {
    }

    void taskStop(DownloadTask task) {
    }

    void taskCancel(DownloadTask task) {
    }

    void onWait(DownloadTask task) {
    }

    void onNoSupportBreakPoint(DownloadTask task) {
    }
}
