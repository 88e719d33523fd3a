// Stand-in for CleverTap's CleverTapPermissionsNotSatisfied.
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {
}
