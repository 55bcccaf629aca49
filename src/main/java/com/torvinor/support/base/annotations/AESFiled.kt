package com.torvinor.support.base.annotations

/**
 * Marks a text field that is stored encrypted (see ClassFieldAESUtils).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class AESFiled
