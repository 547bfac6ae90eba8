/*
 * Carries a widget's drawing environment (pixel size, density, content scale percent and API
 * version) across a Parcel and rebuilds it on the other side. writeToParcel and CREATOR use one
 * fixed field order, so a field added to one must be added to the other at the same position.
 */
package ca.pelrafen.atvlauncher.widget.api

import android.os.Parcel
import android.os.Parcelable

/** Snapshot of the host environment the widget will be drawn into. */
data class WidgetEnvironment(
    val widthPx: Int,
    val heightPx: Int,
    val density: Float,
    val contentScalePercent: Int,
    val apiVersion: Int = 2
) : Parcelable {

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(widthPx)
            writeInt(heightPx)
            writeFloat(density)
            writeInt(contentScalePercent)
            writeInt(apiVersion)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WidgetEnvironment> = object : Parcelable.Creator<WidgetEnvironment> {
            // apiVersion is read from the parcel, so the sender's value replaces the default of 2.
            override fun createFromParcel(parcel: Parcel): WidgetEnvironment =
                WidgetEnvironment(
                    widthPx = parcel.readInt(),
                    heightPx = parcel.readInt(),
                    density = parcel.readFloat(),
                    contentScalePercent = parcel.readInt(),
                    apiVersion = parcel.readInt()
                )

            override fun newArray(size: Int): Array<WidgetEnvironment?> = arrayOfNulls(size)
        }
    }
}
