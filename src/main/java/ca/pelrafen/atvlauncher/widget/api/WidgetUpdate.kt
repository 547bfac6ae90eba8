package ca.pelrafen.atvlauncher.widget.api

import android.net.Uri
import android.os.Parcelable
import android.widget.RemoteViews
import kotlinx.parcelize.Parcelize

/**
 * One push of new state to the launcher.
 */
@Parcelize
data class WidgetUpdate(
    val views: RemoteViews,
    val nextUpdateMs: Long = CustomWidgetContract.NEXT_UPDATE_UNCHANGED,

    /**
     * Additional image handles the plugin wants to publish in the same
     * update, keyed by id.
     *
     * `null` means "no additional images".
     */
    val images: Map<Int, Uri>? = null,
) : Parcelable
