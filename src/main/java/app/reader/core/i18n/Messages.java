package app.reader.core.i18n;

import java.util.ResourceBundle;

/** The reader's texts, from the app/reader/core/i18n/messages bundle. */
public final class Messages {
    private Messages() {
    }

    public static String text(String key) {
        return ResourceBundle.getBundle("app.reader.core.i18n.messages").getString(key);
    }
}
