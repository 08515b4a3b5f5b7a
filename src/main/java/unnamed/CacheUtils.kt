/*
 * Holds system settings, the login token and the logged-in user in process memory, so they are
 * gone when the process ends and each setter overwrites the earlier value.
 */
package unnamed

import com.xbq.xbqcore.constants.SysConfigEnum
import com.xbq.xbqcore.net.common.vo.LoginVO

/** 登录后由应用填入的缓存，保存在内存中 */
object CacheUtils {
    private val sysConfig = mutableMapOf<SysConfigEnum, String>()
    private var token = ""
    private var loginData: LoginVO? = null

    /**
     * A key that was never set reads as an empty string rather than null.
     */
    fun getSysConfig(key: SysConfigEnum) = sysConfig[key] ?: ""

    fun setSysConfig(key: SysConfigEnum, value: String) {
        sysConfig[key] = value
    }

    fun getToken() = token

    fun setToken(token: String) {
        this.token = token
    }

    /**
     * Throws NullPointerException if called before setLoginData.
     */
    fun getLoginData() = loginData!!

    fun setLoginData(loginVO: LoginVO) {
        loginData = loginVO
    }
}
