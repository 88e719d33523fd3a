/*
 * Hosts one CommentFragment for a post and keeps GlobalSingleton.baseFragment pointing at
 * whichever BaseFragment is shown: it is set when the first fragment is added, after each
 * back-stack change and on every resume. Fragments pushed later go through the same back-stack
 * listener, which hides the toolbar for MyProfileFragment and refreshes the screen that becomes
 * visible. Back gives DemographicFragment its own handling, pops a stacked screen, and otherwise
 * closes with a slide animation.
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
import com.renretia.android.fragment.CommentFragment;
import com.renretia.android.fragment.DemographicFragment;
import com.renretia.android.fragment.MyProfileFragment;
import com.renretia.android.pojo.MyFeed.Post;

/**
 * The comments of the post passed as "post"; an optional CommentFragment.INTENT_KEY_POSTBUNDLE
 * bundle (a message or notification) is handed on to the fragment.
 */
public class CommentScreenActivity extends BaseActivity {

    private Toolbar toolbar;
    private FrameLayout contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        contentFragment = (FrameLayout) findViewById(R.id.content_fragment);
        // The left header button goes through onBackPressed, so it follows the same rules as the
        // system back key.
        setNavigationListenrer();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                if (fragment instanceof BaseFragment) {
                    // MyProfileFragment is the only screen shown without the toolbar.
                    setHeaderGone(fragment instanceof MyProfileFragment ? View.GONE : View.VISIBLE);
                    GlobalSingleton.getInstance().baseFragment = (BaseFragment) fragment;
                    // A failing refresh is logged and does not stop the back-stack change.
                    try {
                        ((BaseFragment) fragment).onRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // After recreation the restored fragment is kept; adding it again would stack a second
        // one.
        if (savedInstanceState == null) {
            Post post = getIntent().getParcelableExtra("post");
            Bundle bundle = getIntent().getBundleExtra(CommentFragment.INTENT_KEY_POSTBUNDLE);
            // The bundle variant is used only when the caller passed a bundle.
            CommentFragment fragment = bundle == null ? CommentFragment.getInstance(post) : CommentFragment.getInstance(post, bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment, CommentFragment.TAG).commit();
            // Set now because the commit runs later, and a replace without a back-stack entry does
            // not trigger the listener.
            GlobalSingleton.getInstance().baseFragment = fragment;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On returning from another activity, the fragment shown here becomes current again in
        // GlobalSingleton.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (fragment instanceof BaseFragment) {
            GlobalSingleton.getInstance().baseFragment = (BaseFragment) fragment;
        }
    }

    /**
     * true removes the BELOW rule so the content starts at the top under a transparent toolbar;
     * false places it below a white one.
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
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // DemographicFragment handles back itself, even when it is the only screen.
        if (fragment instanceof DemographicFragment) {
            ((DemographicFragment) fragment).performBackAction();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            finish();
            // The slide animation is used only when the activity closes, not when a stacked screen
            // is popped.
            overridePendingTransition(R.anim.slide_nrml_up, R.anim.slide_out_up);
        }
    }
}
