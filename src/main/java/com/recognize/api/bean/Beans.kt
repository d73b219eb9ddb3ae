package com.recognize.api.bean

/** Feedback sent to the app server: the text. */
class FeedbackBean(val content: String)

/** Stretch restore answer: the restored picture, base64-encoded. */
class StretchRestoreResponse(val image: String?)
