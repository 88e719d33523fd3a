// Stand-in for kbeanie ImageChooser's ChooserType: the request code of a gallery pick.
package com.kbeanie.imagechooser.api;

public class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;
}
