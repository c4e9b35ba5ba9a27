/*
 * Shows the FM tuning screen and hands its widgets to FmAdjustPresenter, which reads them through
 * the FmAdjustView getters and drives them. The presenter is created and attached once the views
 * are looked up. It is attached again whenever the page becomes visible after a detach, and
 * detached in onDestroyView. Event-bus codes 3 and 19 go to the presenter, and disconnect notices
 * show a single shared alert dialog.
 */
package com.zenvaria.app.roav.fmplayer_f2.fragments;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.presenter.FmAdjustPresenter;
import com.zenvaria.app.roav.fmplayer_f2.utils.FmHelpDialog;
import com.zenvaria.app.roav.fmplayer_f2.view.FmAdjustView;
import com.zenvaria.app.roav.fmplayer_f2.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f2.widget.FrequencyPitch;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;

public class FmFragment extends BaseLazyFragment implements FmAdjustView{
    /**
     * Built lazily by onDisconnect and dropped in onDestroyView, so a recreated view builds a
     * fresh one with the current context.
     */
    private AlertDialog alertDialog;
    private AdjustFmImageView leftFmIv;
    private AdjustFmImageView rightFmIv;
    private TextView fmTv;
    private SeekBar fmSeek;
    private FmAdjustPresenter presenter;
    private TextView leftFmTv;
    private TextView rightFmTv;
    private FrequencyPitch pitch1;
    private FrequencyPitch pitch2;
    private FrequencyPitch pitch3;
    private ImageView fmHelpIv;
    private ImageView fmEmptyHelpIv;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f2_frag_fm;
    }

    @Override
    protected void initViewsAndEvents() {
        leftFmIv = (AdjustFmImageView) findViewById(R.id.iv_fm_left);
        rightFmIv = (AdjustFmImageView) findViewById(R.id.iv_fm_right);
        fmTv = (TextView) findViewById(R.id.tv_frequency);
        fmSeek = (SeekBar) findViewById(R.id.fm_seek);
        leftFmTv = (TextView) findViewById(R.id.left_fm_tv);
        rightFmTv = (TextView) findViewById(R.id.right_fm_tv);
        pitch1 = (FrequencyPitch) findViewById(R.id.fp_collect1);
        pitch2 = (FrequencyPitch) findViewById(R.id.fp_collect2);
        pitch3 = (FrequencyPitch) findViewById(R.id.fp_collect3);
        fmHelpIv = (ImageView) findViewById(R.id.iv_fm_help);
        fmEmptyHelpIv = (ImageView) findViewById(R.id.iv_get_help);
        // Runs after the lookups, so every getter returns a real widget once the presenter is
        // attached.
        initViewData();

    }

    private void initViewData() {
        presenter = new FmAdjustPresenter(getActivity());
        presenter.attachView(this);
        fmHelpIv.setOnClickListener(view-> {
            // A new help dialog is built on every tap.
            FmHelpDialog dialog = new FmHelpDialog(mContext,R.style.f2_Dialog);
            dialog.show();
        });
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {
        // Attaching only when detached keeps the same view from being attached twice.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Code 3 makes the presenter set up its frequency utilities again, and code 19 reports a
        // band range change. Other codes are ignored, and nothing runs if no presenter exists yet.
        if(eventCenter.getEventCode() == 3){
            if(presenter != null){
                presenter.initFrequencyUtils();
            }
        }else if(eventCenter.getEventCode() == 19){
            if(presenter != null){
                presenter.onFmBandRangeChange();
            }
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    /**
     * 左侧调谐按钮
     */
    @Override
    public AdjustFmImageView getLeftIv() {
        return leftFmIv;
    }

    /**
     * 右侧调谐按钮
     */
    @Override
    public AdjustFmImageView getRightIv() {
        return rightFmIv;
    }

    /**
     * 中间调谐文本控件
     */
    @Override
    public TextView getFrequencyTv() {
        return fmTv;
    }

    /**
     * 左侧频率文本控件
     */
    @Override
    public TextView getLeftFmTv() {
        return leftFmTv;
    }

    /**
     * 右侧频率文本控件
     */
    @Override
    public TextView getRightFmTv() {
        return rightFmTv;
    }
    /**
     * These getters are how the presenter reaches the widgets; they return null until
     * initViewsAndEvents has run.
     */
    @Override
    public SeekBar getFmSeekBar(){
        return fmSeek;
    }

    @Override
    public ImageView getFmEmptyHelpIv() {
        return fmEmptyHelpIv;
    }

    @Override
    public FrequencyPitch getFrequencyPitchView1() {
        return pitch1;
    }
    @Override
    public FrequencyPitch getFrequencyPitchView2() {
        return pitch2;
    }
    @Override
    public FrequencyPitch getFrequencyPitchView3() {
        return pitch3;
    }


    /**
     * 显示设备未连接弹窗
     */
    @Override
    public void onDisconnect() {
        // Repeated disconnects reuse the same dialog instead of building new ones.
        if (alertDialog == null) {
            initAlertDialog();
        }
        alertDialog.show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
        // Detaches after the dialog is gone; onUserVisible attaches again if the page is shown
        // later.
        presenter.detachView();
    }


    private void initAlertDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.f2_alert_dialog_title);
        alertDialogBuilder.setMessage(R.string.f2_alert_dialog_content);
        // A null listener still closes the dialog when OK is tapped, since AlertDialog buttons
        // dismiss by default.
        alertDialogBuilder.setPositiveButton(R.string.f2_btn_ok, null);
        alertDialog = alertDialogBuilder.create();
    }
}
