package com.recognize.api.bean

/** Feedback sent to the app server: the text and how to reach the sender. */
class FeedbackBean(val content: String, val contact: String? = null)

/** Stretch restore answer: the restored picture, base64-encoded. */
class StretchRestoreResponse(val image: String?)
