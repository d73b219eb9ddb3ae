package app.reader.core;

/** One unit of a document that a reader hands out (a page's info). */
public abstract class Unit {
}
