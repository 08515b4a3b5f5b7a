package com.xbq.xbqcore.net.common.vo

/** 登录用户 */
class LoginVO(val id: Long)
