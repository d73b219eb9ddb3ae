package app.reader.core;

/** Any failure while reading a document, wrapped unchecked. */
public class WrappedException extends RuntimeException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
