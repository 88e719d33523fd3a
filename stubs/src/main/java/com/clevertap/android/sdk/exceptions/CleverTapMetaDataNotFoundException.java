// Stand-in for CleverTap's CleverTapMetaDataNotFoundException.
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
}
