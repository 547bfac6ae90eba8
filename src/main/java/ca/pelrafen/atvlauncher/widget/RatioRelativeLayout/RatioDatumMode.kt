/*
 * Names which side, width or height, serves as the datum for ratio measuring.
 */
package ca.pelrafen.atvlauncher.widget.RatioRelativeLayout

/**
 * 用于标记透视比例的参照
 */
enum class RatioDatumMode {
    DATUM_WIDTH, DATUM_HEIGHT
}
