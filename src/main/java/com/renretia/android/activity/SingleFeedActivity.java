/*
 * Opens a FeedFragmentWithPager for the single post whose id arrives in the intent's "post_id"
 * extra, and marks it as launched from a notification. The toolbar's left button becomes a back
 * arrow that acts like the back key.
 */
package com.renretia.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.renretia.android.R;
import com.renretia.android.fragment.FeedFragmentWithPager;

/**
 * One post opened from a FashionAdvice push (extra "post_id"), shown as the feed's page so it can
 * be voted on; a vote returns to HomeActivity.
 */
public class SingleFeedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        ImageButton imgBttnLeft = (ImageButton) findViewById(R.id.imgbtnLeft);
        imgBttnLeft.setImageResource(R.drawable.ic_back);
        imgBttnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only on a fresh start: after recreation the fragment manager restores the fragment with
        // its arguments, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FeedFragmentWithPager fragment = new FeedFragmentWithPager();
            Bundle args = new Bundle();
            // A missing extra gives post id 0.
            args.putInt(FeedFragmentWithPager.KEY_POST_ID, getIntent().getIntExtra("post_id", 0));
            args.putBoolean(FeedFragmentWithPager.KEY_IS_LANCHED_FROM_NOTIFICATION, true);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment, FeedFragmentWithPager.TAG).commit();
        }
    }
}
