package ca.pelrafen.atvlauncher.widget.api

import android.os.Parcel
import android.os.Parcelable
import android.widget.RemoteViews
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelRoundTripTest {

    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun environmentAndUpdateSurviveAParcel() {
        val env = WidgetEnvironment(640, 360, 2f, 125, apiVersion = 3)
        assertEquals(env, roundTrip(env, WidgetEnvironment.CREATOR))

        val update = WidgetUpdate(RemoteViews("ca.pelrafen.atvlauncher.clockwidgets", 0x7f0b0031), 17_950L)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(update, 0)
        parcel.setDataPosition(0)
        @Suppress("DEPRECATION")
        val back = parcel.readParcelable<WidgetUpdate>(WidgetUpdate::class.java.classLoader)!!
        parcel.recycle()
        assertEquals(17_950L, back.nextUpdateMs)
        assertEquals(0x7f0b0031, back.views.layoutId)
        assertEquals(null, back.images)
    }

    @Test
    fun providerInfoSurvivesAParcel() {
        val info = CustomWidgetProviderInfo(
            "pkg", "pkg.Service", "Label", "Description", "pkg.Configure", 7, 60_000L,
            interactive = true, interactionHint = "Press OK", pauseWhileFocused = true,
        )
        assertEquals(info, roundTrip(info, CustomWidgetProviderInfo.CREATOR))
    }
}
