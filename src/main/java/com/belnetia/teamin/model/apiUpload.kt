/*
 * Builds a multipart POST to /file/upload that sends the file together with the session fields
 * from cfg.userDat, the device ID and the file type as text parts.
 */
package com.belnetia.teamin.model

import java.io.File

import kotlin.jvm.JvmStatic

import rxaa.df.Pack

object apiUpload {

    @JvmStatic
    fun uploadfile(file: File, fileType: Int = 0): UploadFile<String> {
        return UploadFile("/file/upload", String::class.java)
                .post {
                    upload ->
                    addText("uid", cfg.userDat.uid)
                    addText("cid", cfg.userDat.ccn)
                    addText("sid", cfg.userDat.sid)
                    addText("ssn", cfg.userDat.ssn)
                    addText("device", Pack.getDeviceID())
                    // fileType defaults to 0 and is sent as its decimal string, e.g. 2 becomes
                    // "2".
                    addText("type", fileType.toString())
                    // The file part is given the upload's progress handler.
                    addFile("file", file, upload.getProgressProc());
                }
    }
}
