/*
 * Binds SettingActivity's views by id into its annotated fields and sends clicks on nine of them
 * to its onClick. The constructor does all the lookups in one pass and keeps each clickable view;
 * unbind clears the fields and listeners again. unbind may be called only once.
 */
package com.teldeza.carcollect.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldeza.carcollect.R;

/**
 * Holds the activity until unbind. Each clickable view is kept in its own field.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  /**
   * These fields keep each clicked view so that unbind can remove its listener. The names carry
   * the views' numeric resource ids.
   */
  private View view2131231144;

  private View view2131231146;

  private View view2131230825;

  private View view2131230817;

  private View view2131230815;

  private View view2131230816;

  private View view2131230822;

  private View view2131231147;

  private View view2131230811;

  /**
   * Uses the window's decor view as the root, so every bound view must be somewhere in the
   * activity's content.
   */
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView throws if an id is not found under source, and castView throws if the view is
   * not of the field's type. A layout missing any of these sixteen ids therefore fails here, not
   * later.
   */
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvLeft, "field 'tvLeft' and method 'onClick'");
    target.tvLeft = Utils.castView(view, R.id.tvLeft, "field 'tvLeft'", TextView.class);
    view2131231144 = view;
    // DebouncingOnClickListener drops a click that comes while an earlier debounced click is still
    // pending. Repeated taps, even on different buttons, reach onClick once until the main thread
    // gets to the re-enable step.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Display-only views are looked up and cast in one step and get no click listener.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tvPhone, "field 'tvPhone'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
    target.tvMac = Utils.findRequiredViewAsType(source, R.id.tvMac, "field 'tvMac'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvMacCode, "field 'tvMacCode' and method 'onClick'");
    target.tvMacCode = Utils.castView(view, R.id.tvMacCode, "field 'tvMacCode'", TextView.class);
    view2131231146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSet, "field 'btnSet' and method 'onClick'");
    target.btnSet = Utils.castView(view, R.id.btnSet, "field 'btnSet'", Button.class);
    view2131230825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnGetWeight, "field 'btnGetWeight' and method 'onClick'");
    target.btnGetWeight = Utils.castView(view, R.id.btnGetWeight, "field 'btnGetWeight'", Button.class);
    view2131230817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExit, "field 'btnExit' and method 'onClick'");
    target.btnExit = Utils.castView(view, R.id.btnExit, "field 'btnExit'", Button.class);
    view2131230815 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExitApp, "field 'btnExitApp' and method 'onClick'");
    target.btnExitApp = Utils.castView(view, R.id.btnExitApp, "field 'btnExitApp'", Button.class);
    view2131230816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnQupi, "field 'btnQupi' and method 'onClick'");
    target.btnQupi = Utils.castView(view, R.id.btnQupi, "field 'btnQupi'", Button.class);
    view2131230822 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvHelp = Utils.findRequiredViewAsType(source, R.id.tvHelp, "field 'tvHelp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvMacCode2, "field 'tvMacCode2' and method 'onClick'");
    target.tvMacCode2 = Utils.castView(view, R.id.tvMacCode2, "field 'tvMacCode2'", TextView.class);
    view2131231147 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvNewMac = Utils.findRequiredViewAsType(source, R.id.tvNewMac, "field 'tvNewMac'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAddSign, "field 'btnAddSign' and method 'onClick'");
    target.btnAddSign = Utils.castView(view, R.id.btnAddSign, "field 'btnAddSign'", Button.class);
    view2131230811 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity no longer refers to its views.
    target.tvLeft = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvAddress = null;
    target.tvMac = null;
    target.tvMacCode = null;
    target.llContent = null;
    target.btnSet = null;
    target.btnGetWeight = null;
    target.btnExit = null;
    target.btnExitApp = null;
    target.btnQupi = null;
    target.tvHelp = null;
    target.tvMacCode2 = null;
    target.tvNewMac = null;
    target.btnAddSign = null;

    // Each listener is removed from its view before the reference is dropped, so the views no
    // longer call into the activity.
    view2131231144.setOnClickListener(null);
    view2131231144 = null;
    view2131231146.setOnClickListener(null);
    view2131231146 = null;
    view2131230825.setOnClickListener(null);
    view2131230825 = null;
    view2131230817.setOnClickListener(null);
    view2131230817 = null;
    view2131230815.setOnClickListener(null);
    view2131230815 = null;
    view2131230816.setOnClickListener(null);
    view2131230816 = null;
    view2131230822.setOnClickListener(null);
    view2131230822 = null;
    view2131231147.setOnClickListener(null);
    view2131231147 = null;
    view2131230811.setOnClickListener(null);
    view2131230811 = null;
  }
}
