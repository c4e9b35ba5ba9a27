/*
 * Shows the FM screen and hands its widgets to a FmAdjustPresenter, which works on them through
 * the FmAdjustView getters. The presenter is created and attached once the views are found, and it
 * is attached again on visibility (when detached) or on event 25. It reloads frequency data on
 * visibility and on event 3. Event 19 forwards a band-range change and event 24 stores the
 * empty-frequency mode. The help icon opens a help dialog, and onDisconnect shows an alert that is
 * built on first use.
 */
package com.zenvaria.app.roav.fmplayer_f3.fragments;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.presenter.FmAdjustPresenter;
import com.zenvaria.app.roav.fmplayer_f3.utils.FmHelpDialog;
import com.zenvaria.app.roav.fmplayer_f3.view.FmAdjustView;
import com.zenvaria.app.roav.fmplayer_f3.widget.AudioPlayView;
import com.zenvaria.app.roav.fmplayer_f3.widget.FrequencyPitch;
import com.qc.app.bt.bean.FmEmptyMode;
import com.qc.app.library.ui.fragment.BaseLazyFragment;
import com.qc.app.library.utils.eventbus.EventCenter;

public class FmFragment extends BaseLazyFragment implements FmAdjustView {

  private TextView fmTv;
  private ImageView fmPlayIv;
  private AudioPlayView playView;
  private ImageView fmHelpIv;
  private FrequencyPitch pitch1;
  private FrequencyPitch pitch2;
  private FrequencyPitch pitch3;

  private TextView fmScanTv;

  private AlertDialog alertDialog;

  private AlertDialog disconnectDialog;
  private FmAdjustPresenter presenter;
  private TextView fmEmptyHelpTv;
  private FmEmptyMode fmEmptyMode;

  @Override
  protected int getContentViewLayoutID() {
    return R.layout.f3_frag_fm;
  }

  @Override
  protected void initViewsAndEvents() {
    fmTv = (TextView) findViewById(R.id.tv_frequency);
    fmPlayIv = (ImageView) findViewById(R.id.iv_fm_play);
    playView = (AudioPlayView) findViewById(R.id.play_view);
    fmHelpIv = (ImageView) findViewById(R.id.iv_fm_help);
    pitch1 = (FrequencyPitch) findViewById(R.id.fp_collect1);
    pitch2 = (FrequencyPitch) findViewById(R.id.fp_collect2);
    pitch3 = (FrequencyPitch) findViewById(R.id.fp_collect3);
    fmScanTv = (TextView) findViewById(R.id.tv_smart_scan);
    fmEmptyHelpTv = (TextView) findViewById(R.id.iv_get_help);
    initViewData();
  }




  private void initViewData() {
    // mContext is cast to Activity, so this fragment must run with an activity as its context.
    presenter = new FmAdjustPresenter((Activity) mContext);
    presenter.attachView(this);
    fmHelpIv.setOnClickListener(v -> {
      FmHelpDialog dialog = new FmHelpDialog(mContext, R.style.f3_Dialog);
      dialog.show();
    });

  }

  @Override
  protected void onFirstUserVisible() {

  }


  @Override
  protected void onUserVisible() {
    if (presenter != null) {
      // Attaches only when needed, so the presenter has a view before initFrequencyUtils reloads
      // the frequency data.
      if (!presenter.isViewAttached()) {
        presenter.attachView(this);
      }
      presenter.initFrequencyUtils();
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
    // Event 3 reloads the frequency data in the same way as becoming visible does.
    if (eventCenter.getEventCode()  == 3) {
      if(presenter!=null){
        presenter.initFrequencyUtils();
      }
    } else if (eventCenter.getEventCode() == 19) {
      // FM band range change
      if (presenter != null) {
        Log.d("MISS", " onFmBandRangeChange ----> ");
        presenter.onFmBandRangeChange();
      }

    } else if (eventCenter.getEventCode() == 24) {
      // empty frequency mode received
      fmEmptyMode = (FmEmptyMode) eventCenter.getData();
      Log.d("MISS", " fmEmptyMode ----> " + fmEmptyMode);
    } else if (eventCenter.getEventCode() == 25){
      if(presenter != null){
          // Unlike onUserVisible, this attaches without first checking isViewAttached.
          presenter.attachView(this);
      }
    }
  }

  @Override
  protected boolean isBindEventBusHere() {
    return true;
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
  public TextView getFmEmptyHelpTv() {
    return fmEmptyHelpTv;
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

  @Override
  public TextView getEmptyFrequencyTv() {
    return fmScanTv;
  }


  @Override
  public void onDisconnect() {
    // The dialog is built on the first disconnect and reused after that; its OK button has a null
    // listener, so pressing it only dismisses the dialog.
    if (disconnectDialog == null) {
      initAlertDialog();
    }
    disconnectDialog.show();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // presenter is dereferenced without a null check, so it relies on initViewsAndEvents having
    // run for this view.
    presenter.detachView();
  }

  private void initAlertDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
    alertDialogBuilder.setTitle(R.string.f3_alert_dialog_title);
    alertDialogBuilder.setMessage(R.string.f3_alert_dialog_content);
    alertDialogBuilder.setPositiveButton(R.string.f3_btn_ok, null);
    disconnectDialog = alertDialogBuilder.create();
  }

}
