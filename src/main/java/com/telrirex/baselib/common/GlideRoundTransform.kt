/*
 * Glide bitmap transformation that rounds corners by a fixed px radius; equals, hashCode and the
 * disk cache key all depend on that radius, so loads with different radii are cached apart and
 * loads with the same radius share entries.
 */
package com.telrirex.baselib.common

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation that rounds the image's corners by round px, leaving them transparent.
 */
class GlideRoundTransform(private val round: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // The requested output size is not used; the radius is applied to the bitmap as Glide
        // hands it in.
        return TransformationUtils.roundedCorners(pool, toTransform, round)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$round".toByteArray(CHARSET))
    }

    override fun equals(other: Any?) = other is GlideRoundTransform && other.round == round

    override fun hashCode() = ID.hashCode() * 31 + round

    companion object {
        private const val ID = "com.telrirex.baselib.common.GlideRoundTransform"
    }
}
