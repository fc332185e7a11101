/*
 * Printer command emulations. Unknown comes last, after the six named ones, at ordinal 6.
 */
package com.starmicronics.stario10

/**
 * The order is fixed: the printer channel is chosen by the ordinal (0 to 3 Star emulations,
 * 4 EscPos, 5 EscPosMobile).
 */
enum class GalsaRioEmulation {
    StarLine,
    StarDot,
    StarGraphic,
    StarPRNT,
    EscPos,
    EscPosMobile,
    Unknown
}
