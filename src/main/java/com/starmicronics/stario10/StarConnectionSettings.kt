/*
 * Holds the target device identifier, its interface type and the auto-switch flag for a
 * connection, and builds its text form by reading its own instance fields through reflection.
 */
package com.starmicronics.stario10

import app.util.ObjectDumper
import java.lang.reflect.Modifier

data class StarConnectionSettings(
    var identifier: String = "FirstFoundDevice__DefinedByStar",
    var interfaceType: InterfaceType = InterfaceType.Unknown,
    var autoSwitchInterface: Boolean = false
) {
    override fun toString(): String {
        val builder = StringBuilder()
        // Static fields are skipped, and each other field is appended as "name : value" with ", "
        // between entries. A field whose read throws is left out silently.
        for (field in this::class.java.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) continue
            field.isAccessible = true
            try {
                val name = field.name
                val value = field[this]
                if (builder.isNotEmpty()) {
                    builder.append(", ")
                }
                builder.append("$name : ${ObjectDumper.instance.formatValue(value)}")
            } catch (_: Exception) {
            }
        }
        return builder.toString()
    }
}
