/*
 * Template for activities: the subclass supplies a layout id and initViews, and onCreate sets the
 * content, binds views, installs the toolbar and then calls initViews, in that order.
 */
package com.sydetor.videoeditor.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Sets the subclass layout, binds its views, makes the toolbar the action bar and calls initViews.
 */
public abstract class BaseActivity extends AppCompatActivity {

    Toolbar mToolbar;

    private Unbinder unbinder;

    protected abstract int getLayoutResId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before binding, because bound views are looked up in it.
        setContentView(getLayoutResId());
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view references set by bind.
        unbinder.unbind();
    }
}
