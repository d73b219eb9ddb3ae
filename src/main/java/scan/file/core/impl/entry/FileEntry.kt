package scan.file.core.impl.entry

/** The recognition check is written once, in the OCR helper. */
typealias FileEntry = base.ocr.core.core.recognize.FileEntry
