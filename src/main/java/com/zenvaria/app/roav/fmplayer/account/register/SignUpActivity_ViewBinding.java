/*
 * Connects SignUpActivity's annotated fields and click handlers to the views in its layout. The
 * constructor looks up each required id under the given root (the window's decor view when none is
 * given), casts it to the field's type and stores it on the activity. It also attaches click
 * listeners that forward to relativeLayout, clearPassword, signUp and accountBack. Views that
 * received listeners are kept here so unbind can detach them; unbind then nulls every bound field
 * and may run only once.
 */
package com.zenvaria.app.roav.fmplayer.account.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;

public class SignUpActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private SignUpActivity target;

  /**
   * These four references exist only so unbind can remove the click listeners attached to them.
   */
  private View relativeLayoutView;
  private View clearPasswordView;
  private View signUpView;
  private View accountBackView;

  @UiThread
  public SignUpActivity_ViewBinding(SignUpActivity target) {
    // Uses the activity's decor view as the root, so every id is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpActivity_ViewBinding(final SignUpActivity target, View source) {
    this.target = target;

    View view;
    // The description names the field and method bound to this id; it goes into the error raised
    // when the view is missing.
    view = Utils.findRequiredView(source, R.id.relative_layout, "field 'relativeLayout' and method 'relativeLayout'");
    target.relativeLayout = Utils.castView(view, R.id.relative_layout, "field 'relativeLayout'", RelativeLayout.class);
    relativeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.relativeLayout();
      }
    });
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.sign_up_email_input, "field 'mEmailInput'", AutoClearEditText.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.sign_up_password_input, "field 'mPasswordInput'", AutoPwdEditText.class);
    view = Utils.findRequiredView(source, R.id.sign_up_password_delete, "field 'mPasswordClearIcon' and method 'clearPassword'");
    target.mPasswordClearIcon = Utils.castView(view, R.id.sign_up_password_delete, "field 'mPasswordClearIcon'", ImageView.class);
    clearPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up_submit, "field 'mSignUpButton' and method 'signUp'");
    target.mSignUpButton = Utils.castView(view, R.id.sign_up_submit, "field 'mSignUpButton'", Button.class);
    signUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp();
      }
    });
    target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.sign_up_error_msg, "field 'mErrorTip'", TextView.class);
    // account_back_iv binds only a click handler and no field, so it is looked up but not cast or
    // stored on the activity.
    view = Utils.findRequiredView(source, R.id.account_back_iv, "method 'accountBack'");
    accountBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accountBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpActivity target = this.target;
    // A second unbind stops here instead of reaching the listener views already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativeLayout = null;
    target.mEmailInput = null;
    target.mPasswordInput = null;
    target.mPasswordClearIcon = null;
    target.mSignUpButton = null;
    target.mErrorTip = null;

    // Removing the listeners drops their references to the activity, so a view that outlives it
    // does not keep it reachable.
    relativeLayoutView.setOnClickListener(null);
    relativeLayoutView = null;
    clearPasswordView.setOnClickListener(null);
    clearPasswordView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    accountBackView.setOnClickListener(null);
    accountBackView = null;
  }
}
