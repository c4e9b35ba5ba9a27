/*
 * Keeps one FM frequency, currentFrequency, in step across a text view, a seek bar, three stored
 * preset buttons, preferences and a Bluetooth device reached through FrequencyUtils. attachView
 * sets things up in a fixed order: it loads the saved frequency, fetches FrequencyUtils and the
 * band limits, registers for device reports, wires the view listeners, then draws the text, seek
 * bar and preset checks. User input changes currentFrequency and adjustFm sends it to the device,
 * while device reports arrive through BluetoothGetFrequency. The seek bar has one step per tenth
 * above min, and detachView drops the device listener.
 */
package com.zenvaria.app.roav.fmplayer_f2.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f2.manager.F2BluetoothStateManager;
import com.zenvaria.app.roav.fmplayer_f2.utils.EmptyFmHelpDialog;
import com.zenvaria.app.roav.fmplayer_f2.utils.FrequencyUtils;
import com.zenvaria.app.roav.fmplayer_f2.view.FmAdjustView;
import com.zenvaria.app.roav.fmplayer_f2.widget.AdjustFmImageView;
import com.zenvaria.app.roav.fmplayer_f2.widget.FrequencyPitch;
import com.qc.app.bt.utils.BluetoothTransferUtils;
import com.qc.app.library.presenter.BasePresenter;
import com.qc.app.library.utils.other.PreferenceUtil;

import java.math.BigDecimal;

public class FmAdjustPresenter extends BasePresenter<FmAdjustView> implements FrequencyUtils.BluetoothGetFrequencyListener {
	private PreferenceUtil preferenceUtil;
	private float min;
	private float max;
	/**
	 * The value shown and sent; every input path writes it, and adjustFm stores and transmits it.
	 */
	private float currentFrequency;
	private Activity activity;
	private BluetoothTransferUtils bluetoothTransferUtils;
	/**
	 * Factor of 10 that turns one decimal place into one seek bar step.
	 */
	private BigDecimal scaleFactor;
	private BigDecimal minDecimal;
	/**
	 * Set while the left button's long press is stepping; the right button's clicks and long
	 * presses are ignored until it clears, and the right flag works the same way for the left
	 * button.
	 */
	private boolean leftLongPressAdjustFm = false;
	private boolean rightLongPressAdjustFm = false;
	private FrequencyUtils frequencyUtils;

	public FmAdjustPresenter(Activity activity) {
		this.activity = activity;
		bluetoothTransferUtils = BluetoothTransferUtils.getInstance(activity.getApplication());
		preferenceUtil = PreferenceUtil.getIntance();
		// Preference limits are a fallback; initFmValue replaces them with the device's limits
		// when FrequencyUtils is available.
		min = preferenceUtil.getMinFrequency();
		max = preferenceUtil.getMaxFrequency();
		minDecimal = new BigDecimal(min);
		scaleFactor = new BigDecimal(10.0);
	}

	private void initFrequencyListener() {
		if (frequencyUtils != null) {
			currentFrequency = preferenceUtil.getFrequency();
			setFrequencyTvText(currentFrequency);
			changeSeekBarValue(currentFrequency, true);
			frequencyUtils.addBluetoothGetFrequencyListener(this);
		}
	}

	@Override
	public void BluetoothGetFrequency(int frequency) {
		Log.d("MISS", " BluetoothGetFrequency ----- " + frequency);
		// The device reports thousandths, so 98300 becomes 98.3.
		float frequencyF = frequency / 1000f;
		currentFrequency = frequencyF;
		setFrequencyTvText(frequencyF);
		// The seek bar is moved 500 ms later rather than at once; its progress listener then
		// recomputes currentFrequency on the 0.1 grid.
		changeSeekBarValue(frequencyF, true);
		if (frequencyUtils != null) {
			// Preset checks are matched against the text just written by setFrequencyTvText, with
			// a decimal comma turned into a dot.
			setFrequencyPitchChecked(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
		}
	}

	/**
	 * initFmValue must run first so the seek bar max and minDecimal match the device's band before
	 * the listener draws the stored frequency.
	 */
	public void initFrequencyUtils() {
		frequencyUtils = F2BluetoothStateManager.getFrequencyUtils();
		initFmValue();
		initFrequencyListener();
	}

	private void setFrequencyTvText(float frequency) {
		if (getMvpView() != null && getMvpView().getFrequencyTv() != null) {
			String valueOf = String.valueOf(frequency);
			getMvpView().getFrequencyTv().setText(valueOf);
		}
	}

	/**
	 * Progress is (frequency - min) * 10 after rounding to one decimal: with min 87.5, 98.3 gives
	 * 10.8 * 10 = 108. setProgress calls onProgressChanged even when fromUser is false, so a
	 * changed position also rewrites currentFrequency and the text.
	 */
	private void changeSeekBarValue(float frequency, boolean isDelay) {
		if (getMvpView() != null && getMvpView().getFmSeekBar() != null) {
			BigDecimal bigDecimal = new BigDecimal(frequency);
			final int progress;
			bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
			bigDecimal = bigDecimal.subtract(minDecimal);
			BigDecimal multiply = bigDecimal.multiply(scaleFactor);
			progress = multiply.intValue();
			if (isDelay) {
				// The delayed post checks isViewAttached because the view can be detached during
				// the 500 ms wait.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isViewAttached()) {
							getMvpView().getFmSeekBar().setProgress(progress);
						}
					}
				}, 500);
			} else {
				getMvpView().getFmSeekBar().setProgress(progress);
			}
		}
	}

	private void changeFm(float add) {
		// Adding through BigDecimal built from Float.toString keeps the decimal step exact, so
		// 98.3 + 0.1 gives 98.4 rather than an accumulated binary error.
		BigDecimal b1 = new BigDecimal(Float.toString(currentFrequency));
		BigDecimal b2 = new BigDecimal(Float.toString(add));
		float v = b1.add(b2).floatValue();
		currentFrequency = v;
		// The band wraps: stepping below min jumps to max, and stepping above max jumps to min,
		// for example 108.0 + 0.1 becomes 87.5 when max is 108.0.
		if (currentFrequency < min) {
			currentFrequency = max;
		} else if (currentFrequency > max) {
			currentFrequency = min;
		}
		float frequencyF = currentFrequency;
		setFrequencyTvText(frequencyF);
		changeSeekBarValue(frequencyF, false);
		adjustFm(false);
	}

	private void adjustFm(boolean addListener) {
		// Converts to the device's thousandths by truncating the product; nothing is stored or
		// sent while FrequencyUtils is null.
		int i = (int) (currentFrequency * 1000);
		if (frequencyUtils != null) {
			preferenceUtil.setFrequency(currentFrequency);
			frequencyUtils.sendFrequency(i);
		}
	}

	private void initViewListener() {
		if (getMvpView().getFmEmptyHelpIv() != null) {
			getMvpView().getFmEmptyHelpIv().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EmptyFmHelpDialog emptyFmHelpDialog = new EmptyFmHelpDialog(activity,
									min, max, R.style.f2_Dialog);
							emptyFmHelpDialog.show();
						}
					});
		}

		if (getMvpView().getFrequencyPitchView1() != null) {
			getMvpView().getFrequencyPitchView1().setOnClickListener(new FrequencyPitch.OnClickListener() {
				@Override
				public void onClick() {
					// Each preset tap sets no frequency directly: moving the seek bar fires
					// onProgressChanged, which sets currentFrequency, and only then does adjustFm
					// send it, so these two calls must stay in this order.
					if (!bluetoothTransferUtils.isConnected()) {
						showDialog();
						return;
					}
					// Float.parseFloat accepts only a dot as decimal separator, so commas are
					// replaced first; an empty preset is ignored.
					String text = getMvpView().getFrequencyPitchView1().getText().replaceAll(",", ".");
					if (text.trim().isEmpty()) {
						return;
					}
					float f = Float.parseFloat(text);
					changeSeekBarValue(f, false);
					adjustFm(true);
				}
			});

			getMvpView().getFrequencyPitchView1().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
				@Override
				public void onLongClick() {
					if (!bluetoothTransferUtils.isConnected()) {
						showDialog();
						return;
					}
					// A long press saves the frequency currently on screen as this preset, then
					// shows it and marks it checked.
					String newValue = getMvpView().getFrequencyTv().getText().toString().replaceAll(",", ".");
					preferenceUtil.setPitch1(newValue);
					getMvpView().getFrequencyPitchView1().setText(newValue);
					getMvpView().getFrequencyPitchView1().check(true);
				}
			});
		}
		if (getMvpView().getFrequencyPitchView2() != null) {
			getMvpView().getFrequencyPitchView2().setOnClickListener(new FrequencyPitch.OnClickListener() {
				@Override
				public void onClick() {
					if (!bluetoothTransferUtils.isConnected()) {
						showDialog();
						return;
					}
					String text = getMvpView().getFrequencyPitchView2().getText().replaceAll(",", ".");
					if (text.trim().isEmpty()) {
						return;
					}
					float f = Float.parseFloat(text);
					changeSeekBarValue(f, false);
					adjustFm(true);
				}
			});

			getMvpView().getFrequencyPitchView2().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
				@Override
				public void onLongClick() {
					if (!bluetoothTransferUtils.isConnected()) {
						showDialog();
						return;
					}
					String newValue = getMvpView().getFrequencyTv().getText().toString().replaceAll(",", ".");
					preferenceUtil.setPitch2(newValue);
					getMvpView().getFrequencyPitchView2().setText(newValue);
					getMvpView().getFrequencyPitchView2().check(true);
				}
			});
		}
		if (getMvpView().getFrequencyPitchView3() != null) {
			getMvpView().getFrequencyPitchView3().setOnClickListener(new FrequencyPitch.OnClickListener() {
				@Override
				public void onClick() {
					if (!bluetoothTransferUtils.isConnected()) {
						showDialog();
						return;
					}
					String text = getMvpView().getFrequencyPitchView3().getText().replaceAll(",", ".");
					if (text.trim().isEmpty()) {
						return;
					}
					float f = Float.parseFloat(text);
					changeSeekBarValue(f, false);
					adjustFm(true);
				}
			});

			getMvpView().getFrequencyPitchView3().setOnLongClickListener(new FrequencyPitch.OnLongClickListener() {
				@Override
				public void onLongClick() {
					if (!bluetoothTransferUtils.isConnected()) {
						showDialog();
						return;
					}
					String newValue = getMvpView().getFrequencyTv().getText().toString().replaceAll(",", ".");
					preferenceUtil.setPitch3(newValue);
					getMvpView().getFrequencyPitchView3().setText(newValue);
					getMvpView().getFrequencyPitchView3().check(true);
				}
			});
		}

		// Returning here also leaves the seek bar listener below unset.
		if (getMvpView() == null || getMvpView().getLeftIv() == null || getMvpView().getRightIv() == null) {
			return;
		}

		getMvpView().getLeftIv().setOnClickListener(new AdjustFmImageView.OnClickListener() {
			@Override
			public void onLongClick(boolean isCancle) {
				if (!bluetoothTransferUtils.isConnected()) {
					// The dialog is posted with runOnUiThread because the UI work in this callback
					// always goes through the activity's UI thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog();
						}
					});
					return;
				}
				if (rightLongPressAdjustFm)
					return;

				leftLongPressAdjustFm = true;
				// Each long-press callback steps down by 0.1 and wraps only past min, since this
				// button only decreases.
				BigDecimal b1 = new BigDecimal(Float.toString(currentFrequency));
				BigDecimal b2 = new BigDecimal(Float.toString(-0.1f));
				float v = b1.add(b2).floatValue();
				currentFrequency = v;
				if (currentFrequency < min) {
					currentFrequency = max;
				}
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (frequencyUtils != null) {
								// Device reports are unregistered while holding so an incoming
								// frequency cannot overwrite the value being stepped.
								frequencyUtils.removeBluetoothGetFrequencyListener(FmAdjustPresenter.this);
							}
							setFrequencyTvText(currentFrequency);
							changeSeekBarValue(currentFrequency, false);
						}
					});
				}
				// When isCancle is false the hold ends: the frequency is sent, the flag is cleared
				// and the device listener is registered again on the main looper.
				if (!isCancle) {
					adjustFm(true);
					leftLongPressAdjustFm = false;
					if (frequencyUtils != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								frequencyUtils.addBluetoothGetFrequencyListener(FmAdjustPresenter.this);
							}
						});
					}
				}
			}

			@Override
			public void onClick() {
				if (!bluetoothTransferUtils.isConnected()) {
					showDialog();
					return;
				}
				if (rightLongPressAdjustFm)
					return;

				// A single click steps by 0.1 with wrapping at both ends and sends immediately
				// through changeFm.
				changeFm(-0.1f);
			}
		});

		getMvpView().getRightIv().setOnClickListener(new AdjustFmImageView.OnClickListener() {
			@Override
			public void onLongClick(boolean isCancle) {
				if (!bluetoothTransferUtils.isConnected()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialog();
						}
					});
					return;
				}
				if (leftLongPressAdjustFm) {
					return;
				}

				// Mirrors the left button: steps up by 0.1 and wraps only past max.
				rightLongPressAdjustFm = true;
				BigDecimal b1 = new BigDecimal(Float.toString(currentFrequency));
				BigDecimal b2 = new BigDecimal(Float.toString(0.1f));
				float v = b1.add(b2).floatValue();
				currentFrequency = v;
				if (currentFrequency > max) {
					currentFrequency = min;
				}
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (frequencyUtils != null) {
								frequencyUtils.removeBluetoothGetFrequencyListener(FmAdjustPresenter.this);
							}
							setFrequencyTvText(currentFrequency);
							changeSeekBarValue(currentFrequency, false);
						}
					});
				}
				if (!isCancle) {
					adjustFm(true);
					rightLongPressAdjustFm = false;
					if (frequencyUtils != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								frequencyUtils.addBluetoothGetFrequencyListener(FmAdjustPresenter.this);
							}
						});
					}
				}

			}

			@Override
			public void onClick() {
				if (!bluetoothTransferUtils.isConnected()) {
					showDialog();
					return;
				}
				if (leftLongPressAdjustFm) {
					return;
				}

				changeFm(0.1f);
			}
		});

		getMvpView().getFmSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The frequency follows the seek bar only while connected; otherwise the text and
				// presets keep their values.
				if (!bluetoothTransferUtils.isConnected()) {
					return;
				}
				// Progress back to frequency: 108 + (int)(87.5 * 10) = 983, divided by 10 gives
				// 98.3.
				progress += (int) (min * 10);
				float f = progress / 10f;
				float frequencyF = f;
				currentFrequency = frequencyF;
				setFrequencyTvText(frequencyF);
				String valueOf = String.valueOf(currentFrequency);
				setFrequencyPitchChecked(valueOf);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (!bluetoothTransferUtils.isConnected()) {
					showDialog();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The dragged value is sent only on release; if disconnected, the bar snaps back
				// to the stored frequency.
				if (bluetoothTransferUtils.isConnected()) {
					adjustFm(true);
				} else {
					changeSeekBarValue(preferenceUtil.getFrequency(), false);
				}
			}
		});
	}
	
	private void setFrequencyPitchChecked(String frequency) {
		// Comparisons use exact float equality. A pitch that fails to parse, such as an empty
		// string, is shown unchecked.
		try {
			// If the given frequency fails to parse, no preset's check state changes; any
			// exception partway through leaves later presets as they were.
			float newValue = Float.parseFloat(frequency.replaceAll(",", "."));
			float pitch1 = parsePitch(preferenceUtil.getPitch1());
			if (newValue == pitch1) {
				getMvpView().getFrequencyPitchView1().check(true);
			} else {
				getMvpView().getFrequencyPitchView1().check(false);
			}
			float pitch2 = parsePitch(preferenceUtil.getPitch2());
			if (newValue == pitch2) {
				getMvpView().getFrequencyPitchView2().check(true);
			} else {
				getMvpView().getFrequencyPitchView2().check(false);
			}
			float pitch3 = parsePitch(preferenceUtil.getPitch3());
			if (newValue == pitch3) {
				getMvpView().getFrequencyPitchView3().check(true);
			} else {
				getMvpView().getFrequencyPitchView3().check(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * NaN compares unequal to every float, including NaN, which is how an unparsable preset ends
	 * up unchecked.
	 */
	private static float parsePitch(String pitch) {
		try {
			return Float.parseFloat(pitch.replaceAll(",", "."));
		} catch (NumberFormatException e) {
			return Float.NaN;
		}
	}

	private void showDialog() {
		if (getMvpView() != null) {
			// Connection failures are all reported through the view's onDisconnect.
			getMvpView().onDisconnect();
		}
	}

	@Override
	public void attachView(FmAdjustView mvpView) {
		super.attachView(mvpView);
		// The stored frequency is loaded before initFrequencyUtils so the listener setup and the
		// first draw start from the same value.
		currentFrequency = preferenceUtil.getFrequency();
		initFrequencyUtils();
		initViewListener();
		setFrequencyPitchText();
		setFrequencyTvText(currentFrequency);
		changeSeekBarValue(currentFrequency, false);
		setFrequencyPitchChecked(String.valueOf(currentFrequency));
	}

	private void setFrequencyPitchText() {
		if (isViewAttached()) {
			getMvpView().getFrequencyPitchView1().setText(preferenceUtil.getPitch1());
			getMvpView().getFrequencyPitchView2().setText(preferenceUtil.getPitch2());
			getMvpView().getFrequencyPitchView3().setText(preferenceUtil.getPitch3());
		}
	}

	private void initFmValue() {
		if (frequencyUtils != null) {
			min = frequencyUtils.getMinFrequency();
			max = frequencyUtils.getMaxFrequency();
        }
        // setScale(1) trims the binary expansion of the float min, so 88.1f subtracts as exactly
        // 88.1 in changeSeekBarValue.
        minDecimal = new BigDecimal(min);
        minDecimal = minDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        float maxSub = max - min;
        // Seek bar max is the band width in tenths: (108.0 - 87.5) * 10 = 205 steps.
        int i = (int) (maxSub * 10);
        getMvpView().getFmSeekBar().setMax(i);
        getMvpView().getLeftFmTv().setText(String.valueOf(min));
        getMvpView().getRightFmTv().setText(String.valueOf(max));
        setFrequencyPitchText();
    }

    /**
     * Re-reads the band limits from the device, resizes the seek bar and redraws text, position
     * and preset checks for the current frequency.
     */
    public void onFmBandRangeChange() {
    	initFmValue();
    	setFrequencyPitchText();
    	setFrequencyTvText(currentFrequency);
    	changeSeekBarValue(currentFrequency, false);
		setFrequencyPitchChecked(getMvpView().getFrequencyTv().getText().toString().replaceAll(",", "."));
	}

	@Override
	public void detachView() {
		super.detachView();
		if (frequencyUtils != null) {
			// Unregistering stops device reports from reaching a presenter whose view is gone.
			frequencyUtils.removeBluetoothGetFrequencyListener(this);
		}
	}
}
