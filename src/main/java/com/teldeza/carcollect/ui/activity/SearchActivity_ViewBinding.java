/*
 * Butterknife binding for SearchActivity. The constructor looks up the eight views by id in the
 * given root and assigns them to the activity's fields, and unbind sets those fields back to null.
 * findRequiredViewAsType throws, naming the field, when a view is missing or of another type, so
 * the layout must contain every listed id.
 */
package com.teldeza.carcollect.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldeza.carcollect.R;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target) {
    // With no root given, the whole window's decor view is searched, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edtSearch, "field 'edtSearch'", EditText.class);
    target.rvContent = Utils.findRequiredViewAsType(source, R.id.rvContent, "field 'rvContent'", RecyclerView.class);
    target.llContent = Utils.findRequiredViewAsType(source, R.id.llContent, "field 'llContent'", LinearLayout.class);
    target.spVillage = Utils.findRequiredViewAsType(source, R.id.spVillage, "field 'spVillage'", Spinner.class);
    target.spBuild = Utils.findRequiredViewAsType(source, R.id.spBuild, "field 'spBuild'", Spinner.class);
    target.spUnit = Utils.findRequiredViewAsType(source, R.id.spUnit, "field 'spUnit'", Spinner.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tvLeft, "field 'tvLeft'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtSearch = null;
    target.rvContent = null;
    target.llContent = null;
    target.spVillage = null;
    target.spBuild = null;
    target.spUnit = null;
    target.tvLeft = null;
    target.tvTitle = null;
  }
}
