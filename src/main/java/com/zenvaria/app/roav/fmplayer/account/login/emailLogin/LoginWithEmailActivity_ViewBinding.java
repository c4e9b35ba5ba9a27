/*
 * Connects LoginWithEmailActivity's annotated fields and click methods to the views of its layout,
 * and undoes this on unbind. The constructor finds each required view by id and casts it into the
 * matching field. For the five clickable views it also keeps a reference and installs a
 * DebouncingOnClickListener that forwards to the activity method. unbind nulls the target fields,
 * removes the listeners and drops the view references; a second call throws.
 */
package com.zenvaria.app.roav.fmplayer.account.login.emailLogin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.widget.edittext.AutoClearEditText;
import com.nortetia.roav.widget.edittext.AutoPwdEditText;

public class LoginWithEmailActivity_ViewBinding implements Unbinder {
  private LoginWithEmailActivity target;

  private View viewLinearLayout;

  private View viewPasswordClear;

  private View viewLoginSubmit;

  private View viewForgetPassword;

  private View viewBackLogin;

  @UiThread
  public LoginWithEmailActivity_ViewBinding(LoginWithEmailActivity target) {
    // Uses the window's decor view as the root, so ids are looked up across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginWithEmailActivity_ViewBinding(final LoginWithEmailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is absent, so a layout missing any
    // of these views fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.linear_layout, "field 'linearLayout' and method 'linearLayout'");
    target.linearLayout = Utils.castView(view, R.id.linear_layout, "field 'linearLayout'", LinearLayout.class);
    // Kept so that unbind can remove the listener after the target field has been cleared.
    viewLinearLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayout();
      }
    });
    // Views without click handlers are cast straight into their fields, and no separate reference
    // is kept for them.
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.login_email_input, "field 'mEmailInput'", AutoClearEditText.class);
    target.mPasswordInput = Utils.findRequiredViewAsType(source, R.id.login_password_input, "field 'mPasswordInput'", AutoPwdEditText.class);
    view = Utils.findRequiredView(source, R.id.login_password_delete, "field 'mPasswordClearIcon' and method 'clearPassword'");
    target.mPasswordClearIcon = Utils.castView(view, R.id.login_password_delete, "field 'mPasswordClearIcon'", ImageView.class);
    viewPasswordClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_submit, "field 'mLoginButton' and method 'loginEmail'");
    target.mLoginButton = Utils.castView(view, R.id.login_submit, "field 'mLoginButton'", Button.class);
    viewLoginSubmit = view;
    // The debouncing listener ignores a click that closely follows another, so a quick double tap
    // does not send two login requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginEmail();
      }
    });
    target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.login_error_msg, "field 'mErrorTip'", TextView.class);
    // The forgot-password and back views have no field; only the kept reference lets unbind reach
    // their listeners.
    view = Utils.findRequiredView(source, R.id.login_forget_password, "method 'forgetPwd'");
    viewForgetPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_back_iv, "method 'backLoginEmail'");
    viewBackLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backLoginEmail();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginWithEmailActivity target = this.target;
    // target doubles as the bound flag: it is nulled first, so a repeated unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayout = null;
    target.mEmailInput = null;
    target.mPasswordInput = null;
    target.mPasswordClearIcon = null;
    target.mLoginButton = null;
    target.mErrorTip = null;

    // Listeners are removed so the views no longer call into the released activity.
    viewLinearLayout.setOnClickListener(null);
    viewLinearLayout = null;
    viewPasswordClear.setOnClickListener(null);
    viewPasswordClear = null;
    viewLoginSubmit.setOnClickListener(null);
    viewLoginSubmit = null;
    viewForgetPassword.setOnClickListener(null);
    viewForgetPassword = null;
    viewBackLogin.setOnClickListener(null);
    viewBackLogin = null;
  }
}
