/*
 * Holds one shared constant: the base HTTPS address, ending in a slash.
 */
package com.telrirex.baselib.common

object Constants {
    const val BASE_URL = "https://service.example/watermark.php/"
}
