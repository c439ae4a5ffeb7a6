package com.syvinor.shake.internal

/**
 * Marks a request field whose null value must still be sent as an explicit JSON null; see
 * NullableAdapterFactory.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
internal annotation class MetadataField
