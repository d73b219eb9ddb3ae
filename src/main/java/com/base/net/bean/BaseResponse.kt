package com.base.net.bean

/** The app server's plain answer: a status code, a text payload and a message. */
class BaseResponse(val code: Int = 0, val data: String = "", val message: String? = null)
