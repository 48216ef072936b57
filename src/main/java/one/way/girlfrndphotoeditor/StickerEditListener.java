package one.way.girlfrndphotoeditor;

/**
 * Ends edit mode on the image sticker being edited (before a save, or on a background touch).
 */
public interface StickerEditListener {
    void onStopEdit();
}
