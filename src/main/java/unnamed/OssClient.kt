/*
 * Builds an Alibaba Cloud OSSClient from the endpoint, credential provider and client
 * configuration, and exposes it for direct calls next to a single existence check.
 */
package unnamed

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider

/** 阿里云OSS客户端 */
class OssClient(context: Context, endpoint: String, credentialProvider: OSSCredentialProvider, conf: ClientConfiguration) {
    val client = OSSClient(context, endpoint, credentialProvider, conf)

    /**
     * The SDK call blocks on a network request and can throw the SDK's client or service
     * exceptions.
     */
    fun doesObjectExist(bucketName: String, objectName: String) = client.doesObjectExist(bucketName, objectName)
}
