/*
 * Sends each page of the activity's photo to word recognition when the check is true, one request
 * per page. Each answer is parsed as a SupScanBean, and its words are joined into one
 * WordsResultBean appended to the activity's wordsResults. A shared counter, advanced on the UI
 * thread, tracks answered pages. When it equals the page count, the loading dialog closes and the
 * activity opens step 2 or shows a toast.
 */
package com.bramerel.preview

import base.ocr.core.core.recognize.FileEntry
import base.ocr.core.core.recognize.PhotoBrowseFragment
import app.common.core.util.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.usdj.okajs.dfjks.SupScanBean
import com.api.bean.response.WordsResultBean
import kotlin.jvm.internal.Ref

internal class SupPhotoCheckCallback(
    private val pageScanActivity: DocumentScanActivity,
    private val counter: Ref.IntRef
) : FileEntry.CheckCallback {

    override fun onCheck(check: Boolean?) {
        // Replacing the list drops results from any earlier check. Answers append in arrival
        // order, which need not be page order.
        pageScanActivity.wordsResults = ArrayList<WordsResultBean>()
        // A null check throws here. Only true starts recognition; false closes the loading dialog.
        if (check!!) {
            for (i in pageScanActivity.photo!!.pages!!.indices) {
                PhotoBrowseFragment.recognizeWords(
                    pageScanActivity,
                    pageScanActivity.photo!!.pages!!.get(i),
                    object : PhotoBrowseFragment.OnFindValidPageListener {
                        override fun onResult(result: String?) {
                            try {
                                val type =
                                    object : TypeToken<SupScanBean>() {}.type
                                val docAnalysisBean = Gson().fromJson<SupScanBean>(
                                    result,
                                    type
                                )
                                // A missing or empty words_result list still adds an empty entry,
                                // so each answered page counts once.
                                if (docAnalysisBean.words_result == null
                                    || docAnalysisBean.words_result.isEmpty()
                                ) {
                                    pageScanActivity.wordsResults.add(
                                        WordsResultBean("")
                                    )
                                } else {
                                    val sb = StringBuffer()
                                    for (j in docAnalysisBean.words_result.indices) {
                                        // Words are joined with no separator, so the words A and B
                                        // give "AB". This differs from the page scan, which adds a
                                        // space and a newline after each word.
                                        sb.append(docAnalysisBean.words_result[j].words)
                                    }
                                    pageScanActivity.wordsResults.add(
                                        WordsResultBean(sb.toString())
                                    )
                                }
                            } catch (e: Exception) {
                                // A null answer or malformed JSON lands here and adds an empty
                                // entry, so the counter below still advances for that page.
                                pageScanActivity.wordsResults.add(
                                    WordsResultBean("")
                                )
                            }

                            // Once every page has answered, close the dialog and show the results
                            pageScanActivity.runOnUiThread {
                                // The counter starts wherever the caller left it. With two pages
                                // and a start of zero, the second answer makes it 2 and triggers
                                // the final branch.
                                pageScanActivity.updateProgress(++counter.element)
                                if (counter.element == pageScanActivity.photo!!.pages!!.size) {
                                    pageScanActivity.loadingDialog?.dismiss()
                                    // Step 2 opens only if some entry holds non-blank text. Pages
                                    // that failed or came back empty are ignored.
                                    if (pageScanActivity.wordsResults != null && pageScanActivity.wordsResults.any { !it.words.isNullOrBlank() }) {
                                        pageScanActivity.navigateToStep(2)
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
