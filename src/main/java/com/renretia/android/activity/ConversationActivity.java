/*
 * Hosts a ConversationFragment built from this activity's extras and tracks the visible
 * BaseFragment in GlobalSingleton.baseFragment: on the first add, after each back-stack change and
 * on resume. The back-stack listener also hides the toolbar for MyProfileFragment and refreshes
 * whichever screen becomes visible.
 */
package com.renretia.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renretia.android.R;
import com.renretia.android.app.GlobalSingleton;
import com.renretia.android.fragment.BaseFragment;
import com.renretia.android.fragment.ConversationFragment;
import com.renretia.android.fragment.MyProfileFragment;

/**
 * Direct messages with one user; the extras intent_key_user_id, intent_key_user_name and
 * intent_key_user_image are the arguments of its ConversationFragment.
 */
public class ConversationActivity extends BaseActivity {

    private Toolbar toolbar;
    private FrameLayout contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        contentFragment = (FrameLayout) findViewById(R.id.content_fragment);
        // The left header button is the only navigation this class adds, and it leads to the
        // default back handling.
        setNavigationListenrer();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                if (fragment instanceof BaseFragment) {
                    // Only MyProfileFragment is shown without the toolbar.
                    setHeaderGone(fragment instanceof MyProfileFragment ? View.GONE : View.VISIBLE);
                    GlobalSingleton.getInstance().baseFragment = (BaseFragment) fragment;
                    // Refresh errors are logged so the back-stack change still completes.
                    try {
                        ((BaseFragment) fragment).onRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Skipped after recreation, when the fragment manager brings back the earlier fragment
        // itself.
        if (savedInstanceState == null) {
            ConversationFragment fragment = new ConversationFragment();
            // All extras pass through unchanged, so the caller's extra keys are the fragment's
            // argument keys.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment, ConversationFragment.TAG).commit();
            // The commit runs later; setting the field now keeps the singleton current in between.
            GlobalSingleton.getInstance().baseFragment = fragment;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (fragment instanceof BaseFragment) {
            // On returning to this activity, its fragment becomes the current one again.
            GlobalSingleton.getInstance().baseFragment = (BaseFragment) fragment;
        }
    }

    /**
     * true lets the content start at the top behind a transparent toolbar; false places it below a
     * white one.
     */
    public void setOverLayTheme(boolean isOverLayTheme) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentFragment.getLayoutParams();
        if (isOverLayTheme) {
            params.removeRule(RelativeLayout.BELOW);
        } else {
            params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
        contentFragment.setLayoutParams(params);
        toolbar.setBackgroundColor(isOverLayTheme ? Color.TRANSPARENT : Color.WHITE);
    }

    public void setHeaderGone(int visibility) {
        toolbar.setVisibility(visibility);
    }

    public void setNavigationListenrer() {
        findViewById(R.id.imgbtnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No override exists here, so back pops a stacked fragment or closes the activity.
                onBackPressed();
            }
        });
    }
}
