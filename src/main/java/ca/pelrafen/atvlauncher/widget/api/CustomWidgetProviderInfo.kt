/*
 * Describes a widget provider as an immutable value that can be sent through an Android Parcel.
 * writeToParcel writes every constructor field in declaration order, and the nested Creator reads
 * them back in that same order to rebuild the object. Booleans are carried as ints. The companion
 * object exposes a Creator instance as CREATOR so the platform can unparcel the class.
 */
package ca.pelrafen.atvlauncher.widget.api

import android.os.Parcel
import android.os.Parcelable

data class CustomWidgetProviderInfo(
    val packageName: String,
    val serviceClassName: String,
    val label: String,
    val description: String = "",
    val configureActivityClassName: String? = null,
    val previewResId: Int = 0,
    val refreshIntervalMs: Long = DEFAULT_REFRESH_INTERVAL_MS,
    val interactive: Boolean = false,
    val interactionHint: String? = null,
    val pauseWhileFocused: Boolean = false,
    val apiVersion: Int = CustomWidgetContract.API_VERSION,
) : Parcelable {

    /**
     * Joins package and class with a slash, e.g. "com.example" and "ClockService" give
     * "com.example/ClockService".
     */
    val componentNameString: String
        get() = "$packageName/$serviceClassName"

    override fun describeContents(): Int = 0

    /**
     * The write order here must match createFromParcel field for field. Moving, adding or dropping
     * a field on one side only shifts every later read onto the wrong value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(packageName)
        dest.writeString(serviceClassName)
        dest.writeString(label)
        dest.writeString(description)
        dest.writeString(configureActivityClassName)
        dest.writeInt(previewResId)
        dest.writeLong(refreshIntervalMs)
        // Writes true as 1 and false as 0. The reader treats any nonzero int as true.
        dest.writeInt(if (interactive) 1 else 0)
        dest.writeString(interactionHint)
        dest.writeInt(if (pauseWhileFocused) 1 else 0)
        dest.writeInt(apiVersion)
    }

    class Creator : Parcelable.Creator<CustomWidgetProviderInfo> {
        override fun createFromParcel(parcel: Parcel): CustomWidgetProviderInfo {
            // The first four strings are read with non-null assertions, so a null in any of those
            // slots throws. The configure activity name and interaction hint may come back null.
            return CustomWidgetProviderInfo(
                packageName = parcel.readString()!!,
                serviceClassName = parcel.readString()!!,
                label = parcel.readString()!!,
                description = parcel.readString()!!,
                configureActivityClassName = parcel.readString(),
                previewResId = parcel.readInt(),
                refreshIntervalMs = parcel.readLong(),
                interactive = parcel.readInt() != 0,
                interactionHint = parcel.readString(),
                pauseWhileFocused = parcel.readInt() != 0,
                apiVersion = parcel.readInt(),
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<CustomWidgetProviderInfo?> = arrayOfNulls(size)
    }

    companion object {
        const val DEFAULT_REFRESH_INTERVAL_MS = 0L
        const val MIN_REFRESH_INTERVAL_MS = 500L

        @JvmField
        val CREATOR: Parcelable.Creator<CustomWidgetProviderInfo> = Creator()
    }
}
