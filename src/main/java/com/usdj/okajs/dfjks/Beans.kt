package com.usdj.okajs.dfjks

import com.api.bean.response.WordsResultBean

/** One card type of the camera's type list. */
class CardItem(val name: String, var isSelected: Boolean)

/** General text recognition answer: one entry per recognised line. */
class SupScanBean(val words_result: List<WordsResultBean>?)

typealias OcrResponse = SupScanBean

/** Document analysis answer: one entry per recognised text block. */
class DocAnalysisBean(val results: List<DocResult>?)

class DocResult(val words: DocWords?)

class DocWords(val word: String?)
