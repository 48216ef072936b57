package constants;

/**
 * Keys shared between the album screens.
 */
public class Constants {
    /** Intent extra holding an album's image paths (an ArrayList of String). */
    public static final String KEY_IMAGE_PATHS = "image_paths";
}
