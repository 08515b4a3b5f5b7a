/*
 * Adds a nullable payload to ApiResponse; success fixes code 0, while fail takes any code and
 * leaves data null.
 */
package com.xbq.xbqcore.net.base

/** 携带数据的接口返回结果 */
class DataResponse<T>(code: Int, message: String?, val data: T?) : ApiResponse(code, message) {
    companion object {
        fun <T> success(data: T) = DataResponse(0, "ok", data)
        fun <T> fail(code: Int, message: String?) = DataResponse<T>(code, message, null)
    }
}
