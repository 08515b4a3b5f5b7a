/*
 * Uploads, downloads and deletes objects in an Alibaba Cloud OSS bucket. Each result comes back as
 * an ApiResponse or DataResponse: the SDK's ClientException and ServiceException are caught and
 * turned into failures. upload, download and deleteFile run their bodies inside await and first
 * call ensureClient. ensureClient builds one OssClient from cached system config the first time
 * and keeps it for later calls. The bucket name is read again on every call, but the endpoint and
 * token URL are fixed once the client exists. upload2UserDir builds a per-user object path,
 * delegates to upload and wraps the path in its result.
 */
package unnamed

import android.content.Context
import android.net.Uri
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.xbq.xbqcore.constants.SysConfigEnum
import com.xbq.xbqcore.net.base.ApiResponse
import com.xbq.xbqcore.net.base.DataResponse
import com.xbq.xbqcore.net.common.vo.LoginVO
import java.io.File
import org.apache.commons.io.IOUtils

/**
 * 阿里云|OSS|对象存储
 *
 * @param context 上下文
 */
class AliOssStorage(val context: Context) : ObjectStorage {

    /** oss客户端，[AliOssStorage.ensureClient]确保非空才能使用 */
    private var ossClient: OssClient? = null

    /**
     * 确保客户端非空，如为空则创建一个客户端
     */
    private fun ensureClient() {
        // The client is built once and never cleared in this class, so later config or login-token
        // changes do not reach an existing client.
        if (ossClient == null) {
            val endpoint = CacheUtils.getSysConfig(SysConfigEnum.ALIOSS_ENDPOINT)
            // The SDK provider requests temporary credentials from this URL, which is the
            // configured token endpoint with the cached login token appended as a query parameter.
            val credentialProvider =
                OSSAuthCredentialsProvider(
                    CacheUtils.getSysConfig(SysConfigEnum.ALIOSS_GET_TOKEN_URL) + "?token=" + CacheUtils.getToken()
                )
            val conf = ClientConfiguration()
            // Both timeouts are in milliseconds: 15 * 1000 = 15000 ms.
            conf.connectionTimeout = 15 * 1000 // 连接超时15秒
            conf.socketTimeout = 15 * 1000 // Socket超时15秒
            conf.maxErrorRetry = 5 // 失败后最大重试次数
            conf.maxConcurrentRequest = 2 // 允许并发请求数

            // Assigning the field last means a failure while reading config leaves ossClient null,
            // so the next call tries again.
            ossClient = OssClient(context, endpoint, credentialProvider, conf)
        }
    }

    /**
     * 上传文件
     *
     * @param uri 文件URI
     * @param objectName 阿里oss对象全路径文件名, eg: xxx/ddd/filename
     * @param metadata ObjectMetadata
     * @return [ApiResponse]
     */
    suspend fun upload(uri: Uri, objectName: String, metadata: ObjectMetadata?): ApiResponse {
        return await {
            ensureClient()
            try {
                // 构造上传请求
                val put = PutObjectRequest(
                    CacheUtils.getSysConfig(SysConfigEnum.ALIOSS_BUCKET_NAME),
                    objectName,
                    uri,
                    metadata
                )
                ossClient!!.client.putObject(put)
                // This result supplies the ETag and request id logged below.
                val putResult = ossClient!!.client.putObject(put)
                AppUtils.log("PutObject: UploadSuccess")
                AppUtils.log("ETag: " + putResult.eTag)
                AppUtils.log("RequestId: " + putResult.requestId)
                ApiResponse.ok()
            } catch (e: ClientException) {
                e.printStackTrace()
                AppUtils.logError(
                    "PutObject Error",
                    e
                )
                // ClientException covers local or network failures that have no server response,
                // so only its message is passed on.
                ApiResponse.fail(e.message)
            } catch (e: ServiceException) {
                AppUtils.logError("RequestId: ${e.requestId}")
                AppUtils.logError("ErrorCode: ${e.errorCode}")
                AppUtils.logError("HostId: ${e.hostId}")
                AppUtils.logError("RawMessage: ${e.rawMessage}")
                // ServiceException means the server answered with an error, and its raw message
                // becomes the failure text.
                ApiResponse.fail(e.rawMessage)
            }
        }
    }

    /**
     * 下载文件
     *
     * @param objectName 阿里oss对象全路径文件名, eg: xxx/ddd/filename
     * @param saveFile 保存到的本地文件
     * @param progressListener 下载进度监听
     */
    override suspend fun download(
        objectName: String,
        saveFile: File,
        progressListener: OSSProgressCallback<GetObjectRequest>?
    ): ApiResponse {
        return await {
            ensureClient()
            try {
                val bucketName = CacheUtils.getSysConfig(SysConfigEnum.ALIOSS_BUCKET_NAME)
                // Checking first turns a missing object into a plain failure instead of a service
                // error from getObject.
                if (!ossClient!!.doesObjectExist(bucketName, objectName)) {
                    AppUtils.log("object does not exist.")
                    return@await ApiResponse.fail("文件不存在")
                }
                val get = GetObjectRequest(bucketName, objectName)
                get.setProgressListener(progressListener)
                val result = ossClient!!.client.getObject(get)

                // For an empty object, the stream is closed and no local file is created, because
                // the output stream below is not opened yet.
                if (result.contentLength == 0L) {
                    IOUtils.closeQuietly(result.objectContent)
                    return@await ApiResponse.fail("文件内容长度为0")
                }
                // Opening the output stream creates or truncates saveFile, so an exception during
                // the copy leaves a partial file. IO errors are not caught by the catch clauses
                // below.
                saveFile.outputStream().use { out ->
                    val buf = ByteArray(1024)
                    result.objectContent.use { content ->
                        do {
                            // read returns -1 at end of stream; any result that is not positive
                            // ends the loop, and both use blocks then close their streams.
                            val len = content.read(buf, 0, buf.size)
                            if (len > 0) {
                                out.write(buf, 0, len)
                            } else {
                                break
                            }
                        } while (true)
                    }
                }
                ApiResponse.ok()
            } catch (e: ClientException) {
                e.printStackTrace()
                AppUtils.logError("GetObject Error", e)
                ApiResponse.fail(e.message)
            } catch (e: ServiceException) {
                AppUtils.logError("ErrorCode:" + e.errorCode)
                AppUtils.logError("RequestId:" + e.requestId)
                AppUtils.logError("HostId:" + e.hostId)
                AppUtils.logError("RawMessage:" + e.rawMessage)
                ApiResponse.fail(e.rawMessage)
            }
        }
    }

    /**
     * 上传到用户自有根目录下
     *
     * @param uri 文件URI
     * @param objectNameWithoutPath 文件名，不包含路径。[SysConfigEnum.ALIOSS_ROOT_DIR]/[LoginVO.getId]/objectNameWithoutPath
     * @param metadata ObjectMetadata
     * @return DataResponse(objectName)
     */
    override suspend fun upload2UserDir(
        uri: Uri,
        objectNameWithoutPath: String,
        metadata: ObjectMetadata?
    ): DataResponse<String> {
        return await {
            // Example: root dir "files", user id 42 and name "a.png" give "files/42/a.png". An
            // empty root dir gives "42/a.png".
            val objectName = objectNameWithoutPath.let {
                val objectNameDir = CacheUtils.getSysConfig(SysConfigEnum.ALIOSS_ROOT_DIR).run {
                    if (isEmpty()) {
                        CacheUtils.getLoginData().id
                    } else {
                        "${this}/${CacheUtils.getLoginData().id}"
                    }
                }
                "$objectNameDir/$it"
            }

            // upload calls ensureClient itself, so no client setup is needed here.
            val result = upload(uri, objectName, metadata)
            if (result.success()) {
                DataResponse.success(objectName)
            } else {
                // On failure, the code and message from upload are copied into the DataResponse
                // and the object path is dropped.
                DataResponse.fail(result.code, result.message)
            }
        }
    }

    /**
     * 删除文件
     *
     * @param objectName 阿里oss对象全路径文件名, eg: xxx/ddd/filename
     * @return ApiResponse
     */
    override suspend fun deleteFile(objectName: String): ApiResponse {
        return await {
            ensureClient()
            try {
                val bucketName = CacheUtils.getSysConfig(SysConfigEnum.ALIOSS_BUCKET_NAME)
                // A missing object is reported as a failure rather than as a successful delete.
                if (!ossClient!!.doesObjectExist(bucketName, objectName)) {
                    AppUtils.log("object does not exist.")
                    ApiResponse.fail("文件不存在")
                } else {
                    val delete = DeleteObjectRequest(bucketName, objectName)
                    ossClient!!.client.deleteObject(delete)
                    ApiResponse.ok()
                }
            } catch (e: ClientException) {
                // Unlike the other methods, this path logs the ClientException without printing
                // the stack trace separately.
                AppUtils.logError("DeleteObject Error", e)
                ApiResponse.fail(e.message)
            } catch (e: ServiceException) {
                AppUtils.logError("ErrorCode:" + e.errorCode)
                AppUtils.logError("RequestId:" + e.requestId)
                AppUtils.logError("HostId:" + e.hostId)
                AppUtils.logError("RawMessage:" + e.rawMessage)
                ApiResponse.fail(e.rawMessage)
            }
        }
    }
}
