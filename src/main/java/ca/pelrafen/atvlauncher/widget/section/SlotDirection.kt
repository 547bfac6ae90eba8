/*
 * Names four axis directions, left, right, up and down, for slots.
 */
package ca.pelrafen.atvlauncher.widget.section

enum class SlotDirection { LEFT, RIGHT, UP, DOWN }
