/*
 * Holds one section's display settings with the SectionAdapter that supplies its items; only uuid,
 * title, showTitle, position and adapter lack defaults.
 */
package ca.pelrafen.atvlauncher.widget.section

/**
 * The generated equals compares every field, and for adapter it uses SectionAdapter.equals, which
 * compares only uuid, so models holding different adapter instances with matching uuids can still
 * be equal.
 */
data class SectionItemModel(
  val uuid: String,
  val title: String?,
  val showTitle: Boolean,
  val titleColor: Int = DEFAULT_TITLE_COLOR,
  val titleSizeSsp: Int = DEFAULT_TITLE_SIZE_SSP,
  val position: Int,
  val adapter: SectionAdapter,
  val tileSpacingDp: Int = 0,
  val marginTopDp: Int = 0,
  val marginBottomDp: Int = 0,
  val showBorder: Boolean = false,
  val borderWidthDp: Int = 0,
  val containerBorderRadiusDp: Int = 0,
  val borderColor: Int = 0xFF000000.toInt(),
  val backgroundType: String = SectionView.BACKGROUND_TYPE_SOLID_COLOR,
  val backgroundColor: Int = 0,
  val backgroundImage: String? = null,
  val paddingHorizontalDp: Int = 0,
  val paddingVerticalDp: Int = 0,
  val clipTiles: String = SectionView.CLIP_TILES_AUTO,
  val fullWidth: Boolean = false,
  val visible: Boolean = true,
) {
  /**
   * These constants back the titleColor and titleSizeSsp defaults.
   */
  companion object {
    const val DEFAULT_TITLE_COLOR: Int = 0xFFF5F5F5.toInt()
    const val DEFAULT_TITLE_SIZE_SSP: Int = 8
  }
}
