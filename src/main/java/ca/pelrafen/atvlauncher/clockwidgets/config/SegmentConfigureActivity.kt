/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.SEGMENT.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class SegmentConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.SEGMENT
}
