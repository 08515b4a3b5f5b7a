/*
 * Exercises AliOssStorage under Robolectric. Each test reseeds CacheUtils with settings, a login
 * token and user 42, then checks uploads, downloads and deletes, and the messages returned on
 * failure. The storage field is built when JUnit creates the test instance, which happens before
 * signIn runs.
 */
package unnamed

import android.net.Uri
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.xbq.xbqcore.constants.SysConfigEnum
import com.xbq.xbqcore.net.common.vo.LoginVO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Runs each job against stubs/oss_server.py, which the pom starts on port 8090. */
@RunWith(RobolectricTestRunner::class)
class AliOssStorageTest {
    @get:Rule
    val dir = TemporaryFolder()

    /**
     * CacheUtils is a process-wide object, so this resets every value that tests change, such as
     * the root dir and the token.
     */
    @Before
    fun signIn() {
        CacheUtils.setSysConfig(SysConfigEnum.ALIOSS_ENDPOINT, "http://127.0.0.1:8090")
        CacheUtils.setSysConfig(SysConfigEnum.ALIOSS_GET_TOKEN_URL, "http://127.0.0.1:8090/sts")
        CacheUtils.setSysConfig(SysConfigEnum.ALIOSS_BUCKET_NAME, "bucket")
        CacheUtils.setSysConfig(SysConfigEnum.ALIOSS_ROOT_DIR, "docs")
        CacheUtils.setToken("login-token")
        CacheUtils.setLoginData(LoginVO(42))
    }

    /**
     * Returns a file Uri for a new file in the per-test temporary folder; newFile throws if that
     * name already exists there.
     */
    private fun file(name: String, text: String): Uri = Uri.fromFile(dir.newFile(name).apply { writeText(text) })

    private val storage = AliOssStorage(RuntimeEnvironment.getApplication())

    @Test
    fun upload2UserDirPutsTheFileUnderRootAndUserId() = runBlocking {
        val uploaded = storage.upload2UserDir(file("a.txt", "hello"), "a.txt", null)
        // The expected name joins the root dir, the id from LoginVO(42) and the given name:
        // docs/42/a.txt.
        assertEquals("docs/42/a.txt", uploaded.data)
        val saved = dir.root.resolve("saved")
        assertTrue(storage.download("docs/42/a.txt", saved, null).success())
        assertEquals("hello", saved.readText())

        // With an empty root dir the expected name loses its leading segment and slash. The object
        // name comes from the argument "a.txt", not from the local file b.txt.
        CacheUtils.setSysConfig(SysConfigEnum.ALIOSS_ROOT_DIR, "")
        assertEquals("42/a.txt", storage.upload2UserDir(file("b.txt", "b"), "a.txt", null).data)
    }

    @Test
    fun downloadSavesTheBytesWithProgressAndRejectsMissingOrEmptyObjects() = runBlocking {
        val text = "x".repeat(5000)
        assertTrue(storage.upload(file("big.txt", text), "big.txt", null).success())
        var total = 0L
        // The third callback argument is the total size; keeping the last value should give 5000
        // for 5000 one-byte characters.
        val listener = OSSProgressCallback<GetObjectRequest> { _, _, size -> total = size }
        val saved = dir.root.resolve("big")
        assertTrue(storage.download("big.txt", saved, listener).success())
        assertEquals(text, saved.readText())
        assertEquals(5000L, total)

        assertEquals("文件不存在", storage.download("missing.txt", saved, null).message)

        storage.upload(file("empty.txt", ""), "empty.txt", null)
        val empty = dir.root.resolve("empty")
        // An empty object counts as a failure with the zero-length message and must not leave a
        // local file.
        assertEquals("文件内容长度为0", storage.download("empty.txt", empty, null).message)
        assertFalse(empty.exists())
    }

    @Test
    fun deleteFileRemovesTheObjectAndReportsFailures() = runBlocking {
        storage.upload(file("d.txt", "d"), "d.txt", null)
        assertTrue(storage.deleteFile("d.txt").success())
        assertEquals("文件不存在", storage.download("d.txt", dir.root.resolve("d"), null).message)
        // Deleting the same name a second time is expected to report the missing-object message.
        assertEquals("文件不存在", storage.deleteFile("d.txt").message)
        CacheUtils.setToken("")
        // A fresh instance is built after the token is cleared, and its delete must fail.
        assertFalse(AliOssStorage(RuntimeEnvironment.getApplication()).deleteFile("d.txt").success())
    }

    @Test
    fun uploadFailsWithTheTokenUrlMessageWithoutALoginToken() = runBlocking {
        CacheUtils.setToken("")
        val result = storage.upload(file("t.txt", "t"), "t.txt", null)
        assertFalse(result.success())
        // The message is also passed as the assertion text, so it is printed if the check fails.
        assertTrue(result.message!!, result.message!!.contains("login token is empty"))
    }
}
