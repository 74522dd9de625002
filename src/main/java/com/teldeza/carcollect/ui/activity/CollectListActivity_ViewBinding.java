/*
 * Connects CollectListActivity's view fields to the views with matching ids under a root view.
 * Clicks on tvLeft, tvStart, tvEnd and btnSearch go to the activity's onClick through a debouncing
 * listener. Each lookup is required and typed, so a missing id or a view of the wrong class fails
 * while binding rather than later. unbind clears every field and listener and can run once only.
 */
package com.teldeza.carcollect.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldeza.carcollect.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class CollectListActivity_ViewBinding implements Unbinder {
  private CollectListActivity target;

  /**
   * The four clickable views are kept so that unbind can remove their listeners.
   */
  private View tvLeftView;

  private View tvStartView;

  private View tvEndView;

  private View btnSearchView;

  @UiThread
  public CollectListActivity_ViewBinding(CollectListActivity target) {
    // The one-argument form uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CollectListActivity_ViewBinding(final CollectListActivity target, View source) {
    this.target = target;

    View view;
    // Fields that also have a click handler are first found as a plain View, then cast, so the
    // same view can be kept and given a listener.
    view = Utils.findRequiredView(source, R.id.tvLeft, "field 'tvLeft' and method 'onClick'");
    target.tvLeft = Utils.castView(view, R.id.tvLeft, "field 'tvLeft'", TextView.class);
    tvLeftView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before passing the view on to onClick,
    // which tells the four views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvStart, "field 'tvStart' and method 'onClick'");
    target.tvStart = Utils.castView(view, R.id.tvStart, "field 'tvStart'", TextView.class);
    tvStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEnd, "field 'tvEnd' and method 'onClick'");
    target.tvEnd = Utils.castView(view, R.id.tvEnd, "field 'tvEnd'", TextView.class);
    tvEndView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", RefreshLayout.class);
    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rvContent, "field 'rvContent'", RecyclerView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnSearch, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = Utils.castView(view, R.id.btnSearch, "field 'btnSearch'", Button.class);
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvHasCollectedHouse = Utils.findRequiredViewAsType(source, R.id.tvHasCollectedHouse, "field 'tvHasCollectedHouse'", TextView.class);
    target.tvHasCollectedNum = Utils.findRequiredViewAsType(source, R.id.tvHasCollectedNum, "field 'tvHasCollectedNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectListActivity target = this.target;
    // target is nulled before anything else, so a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLeft = null;
    target.tvTitle = null;
    target.tvStart = null;
    target.tvEnd = null;
    target.refreshLayout = null;
    target.rvContent = null;
    target.llContent = null;
    target.btnSearch = null;
    target.tvHasCollectedHouse = null;
    target.tvHasCollectedNum = null;

    // Removing the listeners stops these views from calling back into the activity once it is
    // unbound.
    tvLeftView.setOnClickListener(null);
    tvLeftView = null;
    tvStartView.setOnClickListener(null);
    tvStartView = null;
    tvEndView.setOnClickListener(null);
    tvEndView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
  }
}
