package com.base.text.span

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds a TextView's styled text piece by piece: each setter styles the piece appended last;
 * create() puts the text on the view and makes its click spans tappable.
 */
class SpanBuilder private constructor(private val textView: TextView) {

    private val text = SpannableStringBuilder()
    private var start = 0

    fun append(piece: CharSequence): SpanBuilder = apply {
        start = text.length
        text.append(piece)
    }

    fun setForegroundColor(color: Int): SpanBuilder = span(ForegroundColorSpan(color))

    fun setClickSpan(span: ClickableSpan): SpanBuilder = span(span)

    fun create(): SpannableStringBuilder {
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = text
        return text
    }

    private fun span(what: Any) = apply { text.setSpan(what, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    companion object {
        @JvmStatic
        fun with(textView: TextView) = SpanBuilder(textView)
    }
}
