/*
 * Exposes Material's colour-state-list lookup for a styled attribute at index; @JvmStatic lets
 * Java callers call read directly, without the object's INSTANCE.
 */
package app.logging

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import com.google.android.material.resources.MaterialResources

/** Material's MaterialResources.getColorStateList under the name SecurityProvider calls. */
object AttributeReader {
    @JvmStatic
    fun read(context: Context, attributes: TypedArray, index: Int): ColorStateList? =
        MaterialResources.getColorStateList(context, attributes, index)
}
