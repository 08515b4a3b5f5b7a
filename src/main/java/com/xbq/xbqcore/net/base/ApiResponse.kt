/*
 * A result with a code and a message; fail always uses code -1, so success() reports false for it.
 */
package com.xbq.xbqcore.net.base

/** 接口返回结果，code为0表示成功 */
open class ApiResponse(val code: Int, val message: String?) {
    fun success() = code == 0

    companion object {
        fun ok() = ApiResponse(0, "ok")
        fun fail(message: String?) = ApiResponse(-1, message)
    }
}
