package app.reader.core;

import java.util.List;

/** A loaded page: its picture size in pixels, the picture's bytes and its annotations. */
public class PageInfo extends Unit {
    public final int width;
    public final int height;
    public final byte[] content;
    public final List<String> annotations;

    public PageInfo(int width, int height, byte[] content, List<String> annotations) {
        this.width = width;
        this.height = height;
        this.content = content;
        this.annotations = annotations;
    }
}
