// Stand-in for kbeanie ImageChooser's ImageChooserListener: hears the chosen image or the reason it failed.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
