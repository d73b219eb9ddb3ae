package app.reader.core.document;

import java.util.List;

/** A document: its pages, each a picture file (page 1 first). */
public class Document {
    private final List<String> pages;

    public Document(List<String> pages) {
        this.pages = pages;
    }

    public List<String> getPages() {
        return pages;
    }
}
