package com.renretia.android.app;

import com.renretia.android.activity.HomeActivity;
import com.renretia.android.fragment.BaseFragment;

/**
 * Holds the fragment shown last (set by the hosts and by BaseFragment.addFragment) and the home
 * screen, which fragments hosted by other screens reach through it.
 */
public class GlobalSingleton {

    private static final GlobalSingleton ourInstance = new GlobalSingleton();

    public BaseFragment baseFragment;
    public HomeActivity activity;

    public static GlobalSingleton getInstance() {
        return ourInstance;
    }

    private GlobalSingleton() {
    }
}
