package com.recognize.api.bean.result

/** The outcome of one server call; NetResult, ApiResult and NHUSOJDKO in the code all name this. */
sealed class NetResult<out T> {
    data class Success<out T>(val data: T) : NetResult<T>()
    data class Error(val exception: Exception) : NetResult<Nothing>()
}
