package com.alrenex.sistargempresas

/**
 * ESC/POS commands written to the Bluetooth label and ticket printers.
 */
class PrinterCommands {
    /** ESC a 0: align what follows to the left. */
    val ESC_ALIGN_LEFT = byteArrayOf(0x1B, 0x61, 0x00)

    /** ESC a 1: centre what follows. */
    val ESC_ALIGN_CENTER = byteArrayOf(0x1B, 0x61, 0x01)

    /** ESC a 2: align what follows to the right. */
    val ESC_ALIGN_RIGHT = byteArrayOf(0x1B, 0x61, 0x02)

    /** LF: print the buffer and feed one line. */
    val FEED_LINE = byteArrayOf(0x0A)
}
