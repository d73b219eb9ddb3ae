/*
 * Sends each page of the activity's photo to image recognition when the check is true, one request
 * per page. Each answer is parsed as a DocAnalysisBean and becomes one WordsResultBean appended to
 * the activity's wordsResults. A shared counter, advanced on the UI thread, tracks answered pages.
 * When it reaches the page count, the loading dialog closes and the activity either opens step 4
 * or shows a toast.
 */
package com.bramerel.preview

import base.ocr.core.core.recognize.FileEntry
import base.ocr.core.core.recognize.PhotoBrowseFragment
import app.common.core.util.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.usdj.okajs.dfjks.DocAnalysisBean
import com.api.bean.response.WordsResultBean
import kotlin.jvm.internal.Ref

/**
 * Runs OCR on every page in photo.pages. Each answer adds one text entry to wordsResults, and the
 * next step opens once all pages have answered.
 */
internal class PhotoCheckCallback(
    private val pageScanActivity: DocumentScanActivity,
    private val counter: Ref.IntRef
) : FileEntry.CheckCallback {

    override fun onCheck(check: Boolean?) {
        // The list is replaced before any request goes out, so earlier results are dropped.
        // Entries are appended in the order answers arrive, which may differ from page order.
        pageScanActivity.wordsResults = ArrayList<WordsResultBean>()
        // A null check throws here. Only true starts recognition; false closes the loading dialog.
        if (check!!) {
            for (i in pageScanActivity.photo!!.pages!!.indices) {
                PhotoBrowseFragment.recognizeImage(
                    pageScanActivity,
                    pageScanActivity.photo!!.pages!!.get(i),
                    object : PhotoBrowseFragment.OnFindValidPageListener {
                        override fun onResult(result: String?) {
                            try {
                                val type =
                                    object : TypeToken<DocAnalysisBean>() {}.type
                                val docAnalysisBean = Gson().fromJson<DocAnalysisBean>(
                                    result,
                                    type
                                )
                                // A missing or empty results list still adds an empty entry, so
                                // each answered page keeps one entry.
                                if (docAnalysisBean.results == null
                                    || docAnalysisBean.results.isEmpty()
                                ) {
                                    pageScanActivity.wordsResults.add(
                                        WordsResultBean("")
                                    )
                                } else {
                                    val sb = StringBuffer()
                                    for (j in docAnalysisBean.results.indices) {
                                        // Each word is followed by a space and a newline, so the
                                        // words A and B give "A \nB \n". A null word appends the
                                        // text null, as StringBuffer.append does.
                                        sb.append(docAnalysisBean.results[j].words?.word)
                                            .append(" \n")
                                    }
                                    pageScanActivity.wordsResults.add(
                                        WordsResultBean(sb.toString())
                                    )
                                }
                            } catch (e: Exception) {
                                // A null answer makes Gson return null, and reading its results
                                // then throws. That failure, like any parse failure, lands here
                                // and counts as an empty page, so the counter still advances.
                                pageScanActivity.wordsResults.add(
                                    WordsResultBean("")
                                )
                            }

                            // Once every page has answered, close the dialog and show the results
                            pageScanActivity.runOnUiThread {
                                // The counter is not reset here, so the caller must start it at
                                // zero. With three pages it reads 1, 2, 3, and only the third
                                // answer reaches the final branch.
                                pageScanActivity.updateProgress(++counter.element)
                                if (counter.element == pageScanActivity.photo!!.pages!!.size) {
                                    pageScanActivity.loadingDialog?.dismiss()
                                    // Blank entries don't count: step 4 opens only if at least one
                                    // page gave non-blank text.
                                    if (pageScanActivity.wordsResults != null && pageScanActivity.wordsResults.any { !it.words.isNullOrBlank() }) {
                                        pageScanActivity.navigateToStep(4)
                                    } else {
                                        ToastUtil.show("无识别结果")
                                    }
                                }
                            }
                        }
                    })
            }
        } else {
            // Without a token no page is sent and no answer comes, so the loading dialog closes.
            pageScanActivity.loadingDialog?.dismiss()
        }
    }
}
