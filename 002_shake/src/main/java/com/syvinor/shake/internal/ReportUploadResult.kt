package com.syvinor.shake.internal

data class ReportUploadResult(
    val successful: Boolean,
    var id: String
)
