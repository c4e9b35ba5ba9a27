/*
 * A screen for retuning the FM transmitter. It is started through launch with a frequency string
 * and an integer level. It writes both values into PreferenceUtil before it creates the
 * FmUpdatePresenter. It then hands its views to the presenter through the FmUpdateView getters,
 * and the presenter works on them. Event codes 3 and 19 are forwarded to the presenter. Leaving
 * the screen, by destroy or back, goes through detachView or finish on the presenter. A disconnect
 * from the presenter side shows a warning dialog that is built once and then reused.
 */
package com.zenvaria.app.roav.fmplayer_f3.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.presenter.FmUpdatePresenter;
import com.zenvaria.app.roav.fmplayer_f3.view.FmUpdateView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.TitleView;
import com.qc.app.library.ui.activity.BaseAppCompatActivity;
import com.qc.app.library.utils.eventbus.EventCenter;
import com.qc.app.library.utils.netstatus.NetUtils;
import com.qc.app.library.utils.other.PreferenceUtil;

/**
 * FM信号发射电台波段更新
 *
 */
public class FMUpdateActivity extends BaseAppCompatActivity implements FmUpdateView {
    private FmUpdatePresenter presenter;
    private String pitch;
    private TitleView backIv;
    private TextView fmTv;
    private AdjustFmImageView leftFmIv;
    private AdjustFmImageView rightFmIv;
    private TextView leftFmTv;
    private TextView rightFmTv;
    private SeekBar fmSeek;
    private TextView fmSetTv;
    private ImageView fmPlayIv;
    private AudioPlayView playView;
    private AlertDialog alertDialog;
    /**
     * Integer level passed in the extras; it is only copied into the preferences as the FM pitch
     * level.
     */
    private int level;

    /**
     * The frequency string is stored under the key "fm_update" and the level under "fm_pitch".
     * getBundleExtras must read them back with these same keys.
     */
    public static void launch(Activity context, String pitch, int level) {
        Intent launcher = new Intent(context, FMUpdateActivity.class);
        launcher.putExtra("fm_update", pitch);
        launcher.putExtra("fm_pitch", level);
        context.startActivity(launcher);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Both extras must be present. If "fm_update" is absent, pitch stays null and parsing it
        // in initViewData throws.
        pitch = extras.getString("fm_update");
        level = extras.getInt("fm_pitch");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.f3_activity_reset_station;
    }

    @Override
    protected void initViewsAndEvents() {
        backIv = findViewById(R.id.title_view);
        fmTv = findViewById(R.id.tv_frequency);
        leftFmIv = findViewById(R.id.iv_fm_left);
        rightFmIv = findViewById(R.id.iv_fm_right);
        leftFmTv = findViewById(R.id.left_fm_tv);
        rightFmTv = findViewById(R.id.right_fm_tv);
        fmSeek = findViewById(R.id.fm_seek);
        fmSetTv = findViewById(R.id.fm_set_tv);
        fmPlayIv = findViewById(R.id.iv_fm_play);
        playView = findViewById(R.id.play_view);
        initViewData();
    }

    private void initViewData() {
        PreferenceUtil preferenceUtil = PreferenceUtil.getIntance();
        // The preferences are written before the presenter is constructed, so they already hold
        // this launch's values when the presenter is attached.
        preferenceUtil.setFmPitchLevel(level);
        // A comma decimal separator is turned into a dot so that Float.parseFloat accepts it, for
        // example "87,5" becomes "87.5" and then 87.5f. Any other non-numeric text throws
        // NumberFormatException.
        float f = Float.parseFloat(pitch.replaceAll(",", "."));
        preferenceUtil.setFrequency(f);
        // The activity is both the constructor argument and the attached view, so the presenter
        // reaches its widgets through the getters below.
        presenter = new FmUpdatePresenter(this);
        presenter.attachView(this);
    }

    @Override
    protected void onEventComming(EventCenter eventCenter) {
        // Events can arrive before initViewData has created the presenter, hence the null checks.
        // Code 3 asks the presenter to set up its frequency helper again.
        if (eventCenter.getEventCode() == 3){
            if (presenter != null){
                presenter.initFrequencyUtils();
            }
        } else if (eventCenter.getEventCode() == 19){
            //用户在设置中改变了正常FM电台波段范围
            if (presenter != null){
                presenter.onFmBandRangeChange();
            }
        }
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected boolean isApplyStatusBarTranslucency() {
        return true;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    public TitleView getBackIv() {
        return backIv;
    }

    @Override
    public AdjustFmImageView getLeftIv() {
        return leftFmIv;
    }

    @Override
    public AdjustFmImageView getRightIv() {
        return rightFmIv;
    }

    @Override
    public TextView getFrequencyTv() {
        return fmTv;
    }

    @Override
    public ImageView getFmPlayIv() {
        return fmPlayIv;
    }

    @Override
    public AudioPlayView getPlayView() {
        return playView;
    }

    @Override
    public TextView getLeftFmTv() {
        return leftFmTv;
    }

    @Override
    public TextView getRightFmTv() {
        return rightFmTv;
    }

    @Override
    public SeekBar getFmSeekBar() {
        return fmSeek;
    }

    @Override
    public TextView getSetTv() {
        return fmSetTv;
    }

    /**
     * The dialog is built on the first disconnect and shown again on later ones.
     */
    @Override
    public void onDisconnect() {
        if (alertDialog == null){
            initAlertDialog();
        }
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown and releases the presenter's reference to this view.
        if (presenter != null){
            presenter.detachView();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling finishes the activity first, and then the presenter runs its
        // own finish step.
        presenter.finish();
    }

    private void initAlertDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.f3_alert_dialog_title);
        alertDialogBuilder.setMessage(R.string.f3_alert_dialog_content);
        // Passing a null listener leaves the OK button to simply dismiss the dialog, which is the
        // standard AlertDialog behaviour.
        alertDialogBuilder.setPositiveButton(R.string.f3_btn_ok, null);
        alertDialog = alertDialogBuilder.create();
    }
}
