/*
 * Butterknife binding for SetWeightActivity. It finds the back label and the four step buttons,
 * stores them in the activity's fields and gives each one a click listener that forwards to the
 * activity's single onClick. It keeps its own reference to each of these views so that unbind can
 * detach the listeners as well as null the fields. unbind works once, and a second call throws.
 */
package com.teldeza.carcollect.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldeza.carcollect.R;

public class SetWeightActivity_ViewBinding implements Unbinder {
  private SetWeightActivity target;

  /**
   * These references are held only so unbind can remove the click listeners; the activity's own
   * fields are cleared separately.
   */
  private View tvLeftView;
  private View btnSetLiangChengView;
  private View btnSetFenDuZhiView;
  private View btnBiaoDingView;
  private View btnJiaoZhunView;

  public SetWeightActivity_ViewBinding(SetWeightActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetWeightActivity_ViewBinding(final SetWeightActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view is not the
    // stated type. The description string names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tvLeft, "field 'tvLeft' and method 'onClick'");
    target.tvLeft = Utils.castView(view, R.id.tvLeft, "field 'tvLeft'", TextView.class);
    tvLeftView = view;
    // Butterknife's debouncing listener ignores further clicks on any bound view until the main
    // thread re-enables them. This runs on top of the Util.isClickAllowed check in onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Same lookup, cast and forwarding as for tvLeft. All five listeners call the same
    // target.onClick, which branches on view id.
    view = Utils.findRequiredView(source, R.id.btnSetLiangCheng, "field 'btnSetLiangCheng' and method 'onClick'");
    target.btnSetLiangCheng = Utils.castView(view, R.id.btnSetLiangCheng, "field 'btnSetLiangCheng'", Button.class);
    btnSetLiangChengView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSetFenDuZhi, "field 'btnSetFenDuZhi' and method 'onClick'");
    target.btnSetFenDuZhi = Utils.castView(view, R.id.btnSetFenDuZhi, "field 'btnSetFenDuZhi'", Button.class);
    btnSetFenDuZhiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnBiaoDing, "field 'btnBiaoDing' and method 'onClick'");
    target.btnBiaoDing = Utils.castView(view, R.id.btnBiaoDing, "field 'btnBiaoDing'", Button.class);
    btnBiaoDingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnJiaoZhun, "field 'btnJiaoZhun' and method 'onClick'");
    target.btnJiaoZhun = Utils.castView(view, R.id.btnJiaoZhun, "field 'btnJiaoZhun'", Button.class);
    btnJiaoZhunView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SetWeightActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLeft = null;
    target.btnSetLiangCheng = null;
    target.btnSetFenDuZhi = null;
    target.btnBiaoDing = null;
    target.btnJiaoZhun = null;

    // Removing the listeners keeps a later click from calling onClick on an activity whose view
    // fields are now null.
    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
    btnSetLiangChengView.setOnClickListener(null);
    btnSetLiangChengView = null;
    btnSetFenDuZhiView.setOnClickListener(null);
    btnSetFenDuZhiView = null;
    btnBiaoDingView.setOnClickListener(null);
    btnBiaoDingView = null;
    btnJiaoZhunView.setOnClickListener(null);
    btnJiaoZhunView = null;
  }
}
