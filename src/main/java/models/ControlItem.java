package models;

/**
 * One entry of the editor's control row: the title EditorActivity matches and the icon shown.
 */
public class ControlItem {
    private final String title;
    private final int icon;

    public ControlItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    /** Drawable resource id of the icon. */
    public int getIcon() {
        return icon;
    }
}
