/*
 * Connection kinds, where Unknown sits at ordinal 1 between Bluetooth and Lan.
 */
package com.starmicronics.stario10

/**
 * The order is fixed: the connection and printer factories dispatch on the ordinal (Bluetooth 0,
 * Lan 2, Usb 3).
 */
enum class InterfaceType {
    Bluetooth,
    Unknown,
    Lan,
    Usb
}
