/*
 * Runs a fixed set-up sequence in onCreate for every screen, and passes state saving on to
 * saveState. The order is: onBeforeSetup before the layout exists, then the layout, then
 * restoreState only when the screen is re-created, then initData, setupViews, bindListeners and
 * initActions. So initData can already find views, but it runs before any listener is set.
 */
package com.elvolio.savevideofb.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Runs the screens' set-up hooks in order and keeps their state across re-creation.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getLayoutResId();

    public abstract void initData();

    public abstract void setupViews();

    public abstract void bindListeners();

    public abstract void restoreState(Bundle savedInstanceState);

    public abstract void saveState(Bundle outState);

    public void onBeforeSetup() {
    }

    public void initActions() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so no view can be found here yet.
        onBeforeSetup();
        setContentView(getLayoutResId());
        // savedInstanceState is null on a first start, so restoreState is called only when the
        // screen is re-created.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        initData();
        setupViews();
        bindListeners();
        initActions();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // super runs first, so the subclass adds its keys after the framework has saved the view
        // state.
        saveState(outState);
    }

    protected final void loadImage(ImageView view, int resId) {
        Glide.with(this).load(resId).into(view);
    }

    public final void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    public final void openActivityWithExtras(Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(this, activityClass);
        // The bundle's entries are copied into the intent.
        intent.putExtras(extras);
        startActivity(intent);
    }

    protected final Bundle getIntentExtras() {
        // Null when the screen was started without extras, as openActivity starts it.
        return getIntent().getExtras();
    }
}
