/*
 * Reads a Document's list of picture paths as pages. open fetches the list and checks that it has
 * pages. loadPage reads one file's bytes and decodes only the picture size. loadAnnotations reads
 * EXIF text from the file that loadPage last read successfully. Calls must come in that order,
 * because pages and loadedPath are only set by the earlier steps.
 */
package app.reader.core.document.page;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.reader.core.document.Document;

/** Reads a document's pages: each page is a picture file. */
public class PageLoader {
    private final Document document;
    /**
     * Null until open runs, and loadPage depends on it.
     */
    private List<String> pages;
    /**
     * Path of the last page that decoded, which loadAnnotations opens.
     */
    private String loadedPath;

    public PageLoader(Document document) {
        this.document = document;
    }

    /** Checks that the document has pages. */
    public void open() throws IOException {
        pages = document.getPages();
        if (pages == null || pages.isEmpty()) throw new IOException("The document has no pages");
    }

    /** Reads page [number] (from 1) and its picture size. */
    public Page loadPage(int number) throws IOException {
        // Pages are numbered from 1. With 3 pages, 4 throws here and 1 reads pages.get(0).
        if (number > pages.size()) throw new IOException("No page " + number + " of " + pages.size());
        String path = pages.get(number - 1);
        File file = new File(path);
        // The whole file is held in memory. readFully throws if the file turns out shorter than
        // the length measured here.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled and no bitmap is built. Bytes that don't decode
        // leave them not positive, which the next check rejects.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("Page " + number + " is not a picture");
        // Set only after a successful decode, so a rejected page leaves the previous path in
        // place.
        loadedPath = path;
        return new Page(bounds.outWidth, bounds.outHeight, bytes);
    }

    /** The loaded page's picture annotations (EXIF image description and user comment). */
    public List<String> loadAnnotations(boolean skipBlank) throws IOException {
        ExifInterface exif = new ExifInterface(loadedPath);
        List<String> annotations = new ArrayList<>();
        for (String tag : new String[]{ExifInterface.TAG_IMAGE_DESCRIPTION, ExifInterface.TAG_USER_COMMENT}) {
            String value = exif.getAttribute(tag);
            // With skipBlank false, both tags add an entry, null when absent, so the list always
            // has two entries. With true, null or whitespace-only values are left out.
            if (!skipBlank || (value != null && !value.trim().isEmpty())) annotations.add(value);
        }
        return annotations;
    }

    public static class Page {
        public final int width;
        public final int height;
        private final byte[] bytes;

        Page(int width, int height, byte[] bytes) {
            this.width = width;
            this.height = height;
            this.bytes = bytes;
        }

        /** The picture's bytes; [copy] gives a copy the caller may change. */
        public byte[] getContent(boolean copy) {
            // Without copy the caller gets the page's own array, and changes to it show in every
            // later call.
            return copy ? bytes.clone() : bytes;
        }
    }
}
