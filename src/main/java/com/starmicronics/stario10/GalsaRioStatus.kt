/*
 * Carries summary printer status flags together with an internal detail object, with hasError
 * defaulting to true and the other flags to false. The reserved getter reflectively reads every
 * non-static declared field of detail into a fresh map. The toString method formats this class's
 * own instance fields, including detail. Equality and hashing use only the five flags, so
 * differences in detail never make two statuses unequal.
 */
package com.starmicronics.stario10

import android.util.Log
import app.util.ObjectDumper
import java.lang.reflect.Modifier

/**
 * @suppress
 */
data class GalsaRioStatus internal constructor(
    var hasError: Boolean = true,
    var coverOpen: Boolean = false,
    var drawerOpenCloseSignal: Boolean = false,
    var paperEmpty: Boolean = false,
    var paperNearEmpty: Boolean = false,
) {
    // Non-static fields of the status detail, keyed by field name
    val reserved: Map<String, Any?>
        get() {
            // Logs a warning on every read, and each read returns a new map.
            Log.w("GalsaRioStatus", "Reserved parameter.")
            var result: MutableMap<String, Any?> = mutableMapOf()

            val fieldMap: MutableMap<String, Any?> = mutableMapOf()
            // This uses the runtime class of detail, and unlike toString it has no try/catch, so a
            // reflection failure propagates to the caller.
            for (field in detail::class.java.declaredFields) {
                if (Modifier.isStatic(field.modifiers)) {
                    continue
                }
                field.isAccessible = true
                fieldMap[field.name] = field.get(detail)
            }
            result.putAll(fieldMap)

            return result
        }

    /**
     * It is assigned once per status and never reassigned, so reserved always reads the same
     * object.
     */
    internal val detail: GalsaRioStatusDetail = GalsaRioStatusDetail()

    override fun toString(): String {
        val results = StringBuilder()
        for (field in GalsaRioStatus::class.java.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) {
                continue
            }
            field.isAccessible = true
            try {
                val name = field.name
                val value = field.get(this)

                val length = results.toString().length

                if (length > 0) {
                    results.append(", ")
                }
                results.append("$name : ${ObjectDumper.instance.formatValue(value)}")
            } catch (e: Exception) {}
        }
        return results.toString()
    }

    override fun equals(other: Any?): Boolean {
        return (this === other) || (
                other is GalsaRioStatus &&
                this.hasError == other.hasError &&
                this.coverOpen == other.coverOpen &&
                this.drawerOpenCloseSignal == other.drawerOpenCloseSignal &&
                this.paperEmpty == other.paperEmpty &&
                this.paperNearEmpty == other.paperNearEmpty
                )
    }

    override fun hashCode(): Int {
        // The flags are combined as base-31 digits; for example, hasError alone gives 31^4 =
        // 923521, and adding coverOpen gives 923521 + 29791 = 953312.
        var result: Int = if (hasError) 1 else 0
        result = 31 * result + (if (coverOpen) 1 else 0)
        result = 31 * result + (if (drawerOpenCloseSignal) 1 else 0)
        result = 31 * result + (if (paperEmpty) 1 else 0)
        result = 31 * result + (if (paperNearEmpty) 1 else 0)

        return result
    }
}
