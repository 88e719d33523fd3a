/*
 * Asks the given activity to rebuild its options menu through invalidateOptionsMenu().
 */
package com.renretia.android.utils;

import android.app.Activity;

public class VersionHelper
{

	public static void refreshActionBarMenu(Activity activity)
	{
		activity.invalidateOptionsMenu();
	}
}
