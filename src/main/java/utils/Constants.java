package utils;

import android.view.View;

import one.way.girlfrndphotoeditor.R;

/**
 * Values shared by the photo flow and the editor.
 */
public class Constants {
    /** Colour resources of a selected and an unselected panel button. */
    public static final int selectedColorRes = R.color.selected;
    public static final int unselectedColorRes = R.color.unselected;
    /** Visibilities of a shown and a hidden editor panel. */
    public static final int menuShown = View.VISIBLE;
    public static final int menuHidden = View.GONE;
    /** Path of the photo last picked in ImageSelectionActivity. */
    public static String selectedImagePath;
}
