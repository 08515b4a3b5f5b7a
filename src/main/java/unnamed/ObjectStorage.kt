/*
 * Declares suspending object-storage operations. download saves an object to a local file and can
 * report progress, upload2UserDir stores a Uri's content under a name given without a path and
 * returns a DataResponse with a String payload, and deleteFile removes an object by name.
 */
package unnamed

import android.net.Uri
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.xbq.xbqcore.net.base.ApiResponse
import com.xbq.xbqcore.net.base.DataResponse
import java.io.File

/** 对象存储 */
interface ObjectStorage {
    suspend fun download(
        objectName: String,
        saveFile: File,
        progressListener: OSSProgressCallback<GetObjectRequest>?
    ): ApiResponse

    suspend fun upload2UserDir(uri: Uri, objectNameWithoutPath: String, metadata: ObjectMetadata?): DataResponse<String>

    suspend fun deleteFile(objectName: String): ApiResponse
}
