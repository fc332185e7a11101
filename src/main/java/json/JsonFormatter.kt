package json

/**
 * Stringifies Json collections with typical indentation.
 */
class JsonFormatter(
    private val newLineCode: String,
    private val indentCode: String
        ) {

    /**
     * Returns the provided element with a specific indent line.
     */
    fun format(
        o: Any,
        indentLine: Int,
    ) : String {
        // Primitive arrays are not Collections, so each array type needs its own branch to be
        // printed as a list. Anything unmatched falls back to toString().
        return when (o) {
            is String -> "\"$o\""
            is Map<*, *> -> formatMap(o as Map<String, Any>, indentLine)
            is Array<*> -> formatList(o.asList(), indentLine)
            is IntArray -> formatList(o.asList(), indentLine)
            is DoubleArray -> formatList(o.asList(), indentLine)
            is FloatArray -> formatList(o.asList(), indentLine)
            is CharArray -> formatList(o.asList(), indentLine)
            is BooleanArray -> formatList(o.asList(), indentLine)
            is LongArray -> formatList(o.asList(), indentLine)
            is ShortArray -> formatList(o.asList(), indentLine)
            is ByteArray -> formatList(o.asList(), indentLine)
            is Collection<*> -> formatList(o, indentLine)
            else -> o.toString()
        }
    }

    /**
     * List format:
     * [
     *      [
     *          [
     *              11.1,
     *              22.2
     *          ],
     *          ...
     *      ],
     *      ...
     * ]
     */
    fun formatList(collection: Collection<*>, indentLine: Int) : String {
        // The buffer that holds the formatted list string.
        val buffer = StringBuilder().apply {
            append("[" + newLineCode)
        }

        collection.forEachIndexed { index, o ->
            // Formatted o string is getting indented manually,
            // due to the indentation of preceding string (before newlines).
            // The indent level determines the amount of indents
            // based on how deep we are in the list.
            if (o != null) {
                // The element is rendered at indent 0, and every one of its lines is prefixed
                // here, so nested lists line up. With indentLine 0, each child line gets one
                // indentCode.
                val lines = format(o, 0).split(newLineCode)
                lines.forEachIndexed { i, line ->
                    if (indentLine >= 0) for(u in 0..indentLine) { buffer.append(indentCode) }
                    buffer.append(line)
                    // The last line gets no newline, so the comma below lands right after the
                    // element.
                    if (i != lines.size-1) buffer.append(newLineCode)
                }
            }

            // Every element but the last gets a comma. A null element still leaves an empty line
            // with its comma.
            if (index != collection.size-1) buffer.append(",")
            buffer.append(newLineCode)
        }

        // The closing bracket sits one indent less than the elements.
        for(u in 0  until indentLine) { buffer.append(indentCode) }
        buffer.append("]")
        return buffer.toString()
    }

    /**
     * Map format:
     *
     * {
     *      "key": 111.2,
     *      "key": 211.3,
     *      "key": [
     *          ...
     *      ],
     *      ...
     * }
     */
    fun formatMap(map: Map<String, Any>, indentLine: Int) : String {
        // The buffer that holds the formatted map string.
        val buffer = StringBuilder().apply {
            append("{" + newLineCode)
        }

        map.entries.forEachIndexed{  index, (key, value) ->
            if (indentLine >= 0) for(u in 0..indentLine) { buffer.append(indentCode) }

            // The value is rendered with indentLine + 1 directly, so a nested closing bracket
            // lines up with its key's line.
            buffer.append("\"$key\": ${format(value, indentLine+1)}")

            if (index != map.size-1) {
                buffer.append(",")
            }

            buffer.append(newLineCode)
        }


        for(u in 0  until indentLine) { buffer.append(indentCode) }
        buffer.append("}")
        return buffer.toString()
    }

}
