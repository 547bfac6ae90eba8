/*
 * Writes a WidgetEnvironment directly and a WidgetUpdate as a Parcelable into one Parcel, rewinds
 * it, and reads both back in the same order, checking their fields survive.
 */
package ca.pelrafen.atvlauncher.widget.api

import android.os.Parcel
import android.widget.RemoteViews
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelRoundTripTest {

    @Test
    fun environmentAndUpdateSurviveAParcel() {
        val env = WidgetEnvironment(640, 360, 2f, 125, apiVersion = 3)
        val parcel = Parcel.obtain()
        // Written flat and read back with CREATOR, unlike the update below, which goes through
        // writeParcelable; the reads must mirror the writes.
        env.writeToParcel(parcel, 0)
        parcel.writeParcelable(WidgetUpdate(RemoteViews("ca.pelrafen.atvlauncher.clockwidgets", 0x7f0b0031), 17_950L), 0)
        // Rewinds to the start so reading begins at the environment.
        parcel.setDataPosition(0)
        assertEquals(env, WidgetEnvironment.CREATOR.createFromParcel(parcel))

        @Suppress("DEPRECATION")
        val back = parcel.readParcelable<WidgetUpdate>(WidgetUpdate::class.java.classLoader)!!
        parcel.recycle()
        assertEquals(17_950L, back.nextUpdateMs)
        assertEquals(0x7f0b0031, back.views.layoutId)
        // images was never set and must still be null after the trip.
        assertEquals(null, back.images)
    }
}
