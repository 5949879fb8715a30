/*
 * Butter Knife binding for MyStudio. It runs the base binding first, then looks up the tab layout,
 * the swipe pager and the banner ad by id, failing if any is missing or has the wrong type. unbind
 * clears those fields before calling the base unbind.
 */
package com.sydetor.videoeditor.view.activity;

import android.support.design.widget.TabLayout;
import android.view.View;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.view.custom.SwipeViewPager;
import com.google.android.gms.ads.AdView;

import butterknife.internal.Utils;

public class MyStudio_ViewBinding extends BaseActivity_ViewBinding {
  private MyStudio target;

  public MyStudio_ViewBinding(MyStudio target, View source) {
    super(target, source);

    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", SwipeViewPager.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    MyStudio target = this.target;
    // A second unbind throws, because the target reference is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.viewPager = null;
    target.adView = null;

    super.unbind();
  }
}
