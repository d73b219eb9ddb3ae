package com.ocr.model.repository

/** The document screen's view model. */
typealias PhotoFileRepository = com.zenrefen.orkajs.wkaks.CardRecognitionViewModel
