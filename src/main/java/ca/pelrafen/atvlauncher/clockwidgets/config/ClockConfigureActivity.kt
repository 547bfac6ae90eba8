package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.R
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

/** The label of the accent colour option, in the face's own terms. */
internal val ClockFace.accentLabel: Int
    get() = when (this) {
        // Any face not listed labels its accent as the time colour.
        ClockFace.SEGMENT -> R.string.option_led_colour
        ClockFace.MATRIX -> R.string.option_dot_colour
        ClockFace.KIOSK, ClockFace.CALENDAR -> R.string.option_highlight_colour
        ClockFace.DEPARTURE -> R.string.option_digit_colour
        ClockFace.ORBIT -> R.string.option_minute_hand_colour
        ClockFace.MERIDIAN -> R.string.option_marker_colour
        ClockFace.ARC, ClockFace.ARC_HOURS -> R.string.option_ring_colour
        ClockFace.PROSE, ClockFace.STACK, ClockFace.TOWER -> R.string.option_minute_colour
        ClockFace.TERMINAL -> R.string.option_prompt_colour
        else -> R.string.option_time_colour
    }

/** The label of the ink colour option, in the face's own terms. */
internal val ClockFace.inkLabel: Int
    get() = when (this) {
        // Any face not listed labels its ink as the date colour. One string can name different
        // slots: digit colour is the ink for KIOSK but the accent for DEPARTURE.
        ClockFace.KIOSK -> R.string.option_digit_colour
        ClockFace.CALENDAR -> R.string.option_text_colour
        ClockFace.DEPARTURE -> R.string.option_card_colour
        ClockFace.ORBIT -> R.string.option_dial_colour
        ClockFace.MERIDIAN, ClockFace.ARC, ClockFace.ARC_HOURS, ClockFace.TERMINAL -> R.string.option_time_colour
        ClockFace.PROSE, ClockFace.STACK, ClockFace.TOWER -> R.string.option_hour_colour
        else -> R.string.option_date_colour
    }
