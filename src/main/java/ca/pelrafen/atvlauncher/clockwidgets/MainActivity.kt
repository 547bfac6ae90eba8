package ca.pelrafen.atvlauncher.clockwidgets

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import ca.pelrafen.atvlauncher.clockwidgets.config.ClockConfig
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFace
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockFonts
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockMetrics
import ca.pelrafen.atvlauncher.clockwidgets.render.ClockRenderModel

/**
 * The showcase: one live sample of every face, each drawn from its own stored config or its
 * defaults.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fonts must be in place before the first preview measures anything.
        ClockFonts.attach(this)
        setContentView(R.layout.activity_main)

        val grid = findViewById<GridLayout>(R.id.face_grid)
        val inflater = LayoutInflater.from(this)

        for (face in ClockFace.entries) {
            // attachToRoot is false so the cell gets the grid's layout params but is added
            // explicitly below.
            val cell = inflater.inflate(R.layout.view_face_cell, grid, false)
            cell.findViewById<TextView>(R.id.cell_label).setText(face.labelRes)
            cell.findViewById<TextView>(R.id.cell_description).setText(face.descriptionRes)

            val preview = cell.findViewById<ImageView>(R.id.cell_preview)
            // Only redraws when the size changes; a re-layout at the same size keeps the current
            // bitmap.
            preview.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                // Only redraw when the size actually changed.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    renderInto(v as ImageView, face)
                }
            }
            // Posted so it runs after the first layout pass. Before that, width and height are
            // zero and renderInto returns early.
            preview.post { renderInto(preview, face) }

            grid.addView(cell)
        }
    }

    /**
     * Render one face into a bitmap sized to its preview's real box, using the config stored
     * under the face's showcase id, or the face's defaults where nothing is stored.
     */
    private fun renderInto(image: ImageView, face: ClockFace) {
        val w = image.width
        val h = image.height
        // Before layout the view is 0×0, and Bitmap.createBitmap throws on a zero dimension.
        if (w <= 0 || h <= 0) return

        // Each redraw allocates a new bitmap at the view's exact size. For example, 320×180 px at
        // 4 bytes per pixel is 230,400 bytes.
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // Reads the settings stored under "showcase-" plus the face key, using face.defaults for
        // anything not stored there.
        val config = ClockConfig.load(this, "showcase-${face.key}", face.defaults)
        val model = ClockRenderModel.of(this, config, System.currentTimeMillis())
        val metrics = ClockMetrics.of(resources.displayMetrics.density, 100, resources.displayMetrics.density)
        face.draw(Canvas(bitmap), w, h, model, metrics)
        image.setImageBitmap(bitmap)
    }
}
