/*
 * Wires RetrievePasswordActivity's annotated fields and click handlers to views found under a
 * source view, and clears them again on unbind. The constructor looks up each required view by id
 * and casts it to the field's type. For the three clickable views it also stores the view and
 * installs a debouncing click listener that calls the matching activity method. unbind may run
 * only once: it clears the target, the four view fields and the three listeners, and a second call
 * throws.
 */
package com.zenvaria.app.roav.fmplayer.account.retrieve;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvaria.app.roav.fmplayer.R;
import com.nortetia.roav.widget.edittext.AutoClearEditText;

public class RetrievePasswordActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which also marks the binding as cleared.
   */
  private RetrievePasswordActivity target;

  /**
   * Kept only so unbind can detach this view's click listener.
   */
  private View view2131296596;

  private View view2131296739;

  private View view2131296736;

  @UiThread
  public RetrievePasswordActivity_ViewBinding(RetrievePasswordActivity target) {
    // The one-argument form searches the whole window's decor view for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RetrievePasswordActivity_ViewBinding(final RetrievePasswordActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field and method in the given text, if the layout lacks
    // this id.
    view = Utils.findRequiredView(source, R.id.linearLayout, "field 'linearLayout' and method 'linearLayoutRe'");
    target.linearLayout = Utils.castView(view, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    view2131296596 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not call the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linearLayoutRe();
      }
    });
    // Views without click handlers are found and cast in one step and are not stored here.
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.retrieve_password_email_input, "field 'mEmailInput'", AutoClearEditText.class);
    view = Utils.findRequiredView(source, R.id.retrieve_password_submit, "field 'mNextButton' and method 'submitEmail'");
    target.mNextButton = Utils.castView(view, R.id.retrieve_password_submit, "field 'mNextButton'", Button.class);
    view2131296739 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitEmail();
      }
    });
    target.mErrorTip = Utils.findRequiredViewAsType(source, R.id.retrieve_password_error_msg, "field 'mErrorTip'", TextView.class);
    // The back image has no field, only a click handler, so it is looked up without a cast.
    view = Utils.findRequiredView(source, R.id.retrieve_back_iv, "method 'retrieveBack'");
    view2131296736 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retrieveBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RetrievePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearLayout = null;
    target.mEmailInput = null;
    target.mNextButton = null;
    target.mErrorTip = null;

    // Removing the listeners drops their captured reference to the activity.
    view2131296596.setOnClickListener(null);
    view2131296596 = null;
    view2131296739.setOnClickListener(null);
    view2131296739 = null;
    view2131296736.setOnClickListener(null);
    view2131296736 = null;
  }
}
