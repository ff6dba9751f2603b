/*
 * Holds the deprecation settings parsed from remote config for Android.
 */
package com.dorneRa.remoteconfig

data class AppDeprecationConfig(
    val latestSupportedVersion: String,
    val showCloseButton: Boolean,
    val displayAfterSeconds: Int,
)
