/*
 * Serves local HTTP requests on port 1221. A URI under /font/ is mapped to a file in the font
 * folder on disk, and a canonical-path check refuses any file outside that folder. Any other URI
 * is opened from the app's assets under the "sdk" prefix. Every reply is a chunked stream with
 * open CORS headers, with status 200 when a stream was opened and 404 otherwise.
 */
package com.torvinor.support.localhttp

import android.content.Context
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.getFontParentPath
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

class WiMoTransferServer(private val mContext: Context): NanoHTTPD(PORT) {

    companion object{
        const val PORT = 1221
    }

    override fun serve(session: IHTTPSession?): Response {
        ComboLog.d("serve:" + Thread.currentThread() + "|" + session?.uri)
        val inputStream: InputStream? = if (session?.uri?.startsWith("/font/") == true) {
            val parentPath = getFontParentPath(mContext)
            // Example: the URI "/font/a.ttf" resolves to parentPath + "a.ttf". startsWith above
            // ensures that replaceFirst removes the leading prefix.
            val path = parentPath + session.uri.replaceFirst("/font/", "")
            val file = File(path)
            if (isInsideFolder(File(parentPath), file)) {
                try {
                    FileInputStream(file)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
        } else {
            try {
                // Example: the URI "/app.js" opens the asset "sdk/app.js".
                mContext.assets.open("sdk${session?.uri}")
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }
        // The status is 404 when no stream was opened.
        val response = newChunkedResponse(
            if (inputStream != null) Status.OK else Status.NOT_FOUND,
            "",
            inputStream
        )
        response.addHeader("Access-Control-Allow-Origin", "*")
        response.addHeader("Access-Control-Allow-Headers", "X-Requested-With")
        response.addHeader("Access-Control-Allow-Methods", "PUT,POST,GET,DELETE,OPTIONS")
        return response
    }

    private fun isInsideFolder(folder: File, file: File): Boolean {
        // Canonical paths resolve "..", so a URI like "/font/../x" is checked against where it
        // really points.
        val folderPath = folder.canonicalFile.path
        val filePath = file.canonicalFile.path
        // The trailing separator stops a sibling such as "/data/fonts2/a" from matching the folder
        // "/data/fonts".
        val prefix = if (folderPath.endsWith(File.separator)) folderPath else folderPath + File.separator
        return filePath.startsWith(prefix)
    }

    override fun start() {
        super.start()
        ComboLog.d("start")
    }

    override fun stop() {
        super.stop()
        ComboLog.d("stop")
    }
}
