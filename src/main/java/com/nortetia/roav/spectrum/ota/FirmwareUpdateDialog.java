/*
 * Progress dialog for a firmware download that the user cannot dismiss with back or by touching
 * outside. The title and content given at construction are shown once the view is created, and
 * setProcess then updates the label and the bar.
 */
package com.nortetia.roav.spectrum.ota;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qc.app.common.utils.BaseStyleDialog;
import com.qc.app.common.utils.UiUtils;
import com.nortetia.roav.spectrum.R;

public class FirmwareUpdateDialog extends BaseStyleDialog {

    private String mTitle;
    private String mContent;

    TextView mTvUpdateDialogTitle;
    TextView mTvUpdateDialogContent;
    TextView mTvUpdateDialogProcess;
    ProgressBar mPbUpdateDialog;

    public FirmwareUpdateDialog(@NonNull Context context, String title, String content) {
        super(context);
        mTitle = title;
        mContent = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Views are looked up here, so they stay null until onCreate has run.
     */
    private void initView() {
        mTvUpdateDialogTitle = findViewById(R.id.tv_update_dialog_title);
        mTvUpdateDialogContent = findViewById(R.id.tv_update_dialog_content);
        mTvUpdateDialogProcess = findViewById(R.id.tv_update_dialog_process);
        mPbUpdateDialog = findViewById(R.id.pb_update_dialog);

        mTvUpdateDialogTitle.setText(mTitle);
        mTvUpdateDialogContent.setText(mContent);
    }

    /**
     * Call only after the dialog has been shown. The format puts the label first and the percent
     * in brackets, so process 42 yields the update_device_process text followed by "(42%)"; %%
     * prints a literal percent sign.
     */
    public void setProcess(int process) {
        mTvUpdateDialogProcess.setText(String.format("%s(%d%%)", UiUtils.getString(R.string.update_device_process), process));
        mPbUpdateDialog.setProgress(process);
    }

}
