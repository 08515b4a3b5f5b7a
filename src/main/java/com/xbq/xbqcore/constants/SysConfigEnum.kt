/*
 * Names the object-storage endpoint, token URL, bucket and root-directory settings.
 */
package com.xbq.xbqcore.constants

/** 系统配置项，值由[unnamed.CacheUtils]保存 */
enum class SysConfigEnum {
    ALIOSS_ENDPOINT,
    ALIOSS_GET_TOKEN_URL,
    ALIOSS_BUCKET_NAME,
    ALIOSS_ROOT_DIR
}
