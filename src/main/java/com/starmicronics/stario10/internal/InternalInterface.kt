/*
 * Exposes one static hook that forwards a string to StarIO10Logger's log header.
 */
package com.starmicronics.stario10.internal

import com.starmicronics.stario10.StarIO10Logger

class InternalInterface {
    companion object {
        fun addStringToLogHeader(string: String) {
            StarIO10Logger.addStringToHeader(string)
        }
    }
}
