/*
 * Subclasses ClockConfigureActivity, overriding its face property with ClockFace.MATRIX.
 */
package ca.pelrafen.atvlauncher.clockwidgets.config

import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace

class MatrixConfigureActivity : ClockConfigureActivity() {
    override val face = ClockFace.MATRIX
}
