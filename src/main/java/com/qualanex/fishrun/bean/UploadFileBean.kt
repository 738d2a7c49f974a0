/*
 * The reply of uploadFile, holding the address of the uploaded file.
 */
package com.qualanex.fishrun.bean

data class UploadFileBean(
    var url: String = ""
)
