/*
 * Gives a view pager one feed-content fragment per post in a shared list. notifyItems swaps the
 * list and refreshes it. Because every item reports POSITION_NONE, the pager drops all of its
 * fragments on each refresh and rebuilds them from the new list.
 */
package com.renretia.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renretia.android.callbacks.LikeDislikeChangeListener;
import com.renretia.android.fragment.FragmentFeedContent;
import com.renretia.android.pojo.MyFeed.Post;

import java.util.List;

public class FancyCoverFlowPagerAdapter extends FragmentStatePagerAdapter {

    private List<Post> postList = null;
    private LikeDislikeChangeListener likeDislikeChangeListener;

    public FancyCoverFlowPagerAdapter(FragmentManager fm, List<Post> postList) {
        super(fm);
        this.postList = postList;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentFeedContent content = new FragmentFeedContent();
        try {
            // A position past the end gets a fragment with no post set. Any exception raised while
            // setting the post is printed, and the bare fragment is still returned.
            if (position < postList.size()) {
                content.setCurrentItem(position, postList.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    @Override
    public int getCount() {
        return postList.size();
    }

    public void notifyItems(List<Post> postList) {
        this.postList = postList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing fragment as gone, so notifyDataSetChanged forces each
        // page to be rebuilt through getItem.
        return POSITION_NONE;
    }
}
