/*
 * Builds a PageInfo for one page by opening a PageLoader on the document and taking the page's
 * size, content and annotations from it, wrapping any loading failure.
 */
package app.reader.core.document.page;

import static app.reader.core.i18n.Messages.text;

import app.reader.core.Unit;
import app.reader.core.WrappedException;
import app.reader.core.document.Document;
import app.reader.core.PageInfo;

public class FolderItem {

    public static Unit create(Document source, int pageNumber) {
        // Page numbers start at 1, so zero or negative values are rejected before any loading.
        if (pageNumber < 1)
            throw new IllegalArgumentException(text("the.page.number.must.be.gt.eq.1"));

        try {

            var loader = new PageLoader(source);
            loader.open();

            var content = loader.loadPage(pageNumber);

            return new PageInfo(
                    content.width,
                    content.height,
                    content.getContent(true),
                    loader.loadAnnotations(true)
                    );

        } catch (Exception e) {
            // Checked and unchecked exceptions alike reach callers as WrappedException.
            throw new WrappedException(e);
        }
    }
}
