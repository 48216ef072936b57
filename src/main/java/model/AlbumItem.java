package model;

/**
 * One saved image or one album: its type name, a file path, its group number and, for albums,
 * the number of files in the group.
 */
public class AlbumItem {
    private final String name;
    private final String path;
    private final int group;
    private final int count;

    public AlbumItem(String name, String path, int group, int count) {
        this.name = name;
        this.path = path;
        this.group = group;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getGroup() {
        return group;
    }

    public int getCount() {
        return count;
    }
}
