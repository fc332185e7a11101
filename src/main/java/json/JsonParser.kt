package json

class JsonParser(
    private val newLineCode: String,
    private val indentCode: String) {

    fun parseList(value: String?) : MutableList<Any>
    {
        // The parsed list.
        val list = mutableListOf<Any>()
        // Every indentCode is removed. The opening bracket is stripped only when it sits on its own
        // line; the closing one is stripped with the line break before it, and of an empty list
        // nothing is left. A null value throws in splitBalanced.
        var text = value?.trim()?.replace(indentCode, "")?.removePrefix("[" + newLineCode)?.removeSuffix("]")?.removeSuffix(newLineCode)

        // Nested blocks are extracted up front in order of appearance. listIndex and mapIndex point
        // at the next unused block of each kind.
        val lists = splitBalanced(text, '[', ']')
        val maps = splitBalanced(text, '{', '}')

        // An empty list has no lines.
        val lines = if (text == "") listOf() else text?.split(newLineCode)

        var listIndex = 0
        var mapIndex = 0
        var i = 0
        // Go through each line of that string.
        while (i < lines!!.size) {
            val line = lines[i].trim()
            val elm =
                when {
                    line.startsWith("[") -> {
                        text = lists[listIndex]
                        // This skips the remaining lines of the nested block, so the loop resumes
                        // after its closing line. A 3-line block adds 2 here and 1 below.
                        i += (text.split(newLineCode)).size-1
                        listIndex++
                        // Maps inside this list are in maps too, so they are passed over.
                        mapIndex += splitBalanced(text, '{', '}').size
                        text
                    } line.startsWith("{")-> {
                        text = maps[mapIndex]
                        i += (text.split(newLineCode)).size-1
                        mapIndex++
                        listIndex += splitBalanced(text, '[', ']').size
                        text
                    }
                    else -> line
                }
            list.add(parseValue(elm))
            i++
        }

        return list
    }

    /**
     * The input is scanned line by line with newLineCode as separator. The result is empty when no
     * line contains start.
     */
    fun splitBalanced(text: String?, start: Char, end: Char): List<String> {
        val results = mutableListOf<String>()
        var buffer = text
        while(true) {
            var countMatched = 0
            var countNotMatched = 0
            var countBalance = 0

            // Count bracket balance.
            for(line in buffer!!.split(newLineCode)) {
                val trimmed = line.trim()
                when {
                    // A line containing start counts as an opener even when it also contains end.
                    trimmed.contains(start) -> {
                        countBalance++
                    }
                    trimmed.contains(end) || trimmed.endsWith("$end,") ->
                        if (countBalance == 0) countNotMatched++ else {
                            countMatched++
                            // The first opened block is closed.
                            if (--countBalance == 0) break
                        }
                }
            }

            // No balanced block is left, so return the results.
            if (countMatched == 0) return results

            var indexStart = buffer.indexOf(start, 0)
            var indexEnd = buffer.indexOf(end, 0)

            // With one earlier closer and two matched ones, indexEnd moves on to the third end
            // character.
            for(u in 0 until  countMatched + countNotMatched - 1) { indexEnd = buffer.indexOf(end, indexEnd + 1) }

            // The increment makes the substring include the closing character.
            results.add(buffer.substring(indexStart, ++indexEnd))

            // The whole block is cut, so the blocks nested in it are not taken again; the next pass
            // searches from just after its closing character.
            buffer = buffer.substring(indexEnd)
        }
    }

    fun parseNumber(value: String?) : Double {
        // Every number becomes a Double. The trailing comma that a non-last element still carries
        // is dropped here.
        return value!!.trim().removeSuffix(",").toDouble()
    }

    fun parseMap(value: String?) : MutableMap<String, Any?>
    {
        // The parsed map.
        val map: MutableMap<String, Any?> = mutableMapOf()
        var text = value?.trim()?.replace(indentCode, "")?.removePrefix("{" + newLineCode)?.removeSuffix(newLineCode + "}")
        val lists = splitBalanced(text, '[', ']')
        val maps = splitBalanced(text, '{', '}')

        val lines = text?.split(newLineCode)

        // Lines not matching this pattern, such as closing brackets, add nothing to the map. A
        // repeated key keeps its last value.
        val pattern = "^\"(.+)\" *: *(.+)"

        var listIndex = 0
        var mapIndex = 0
        // Go through each line of that string.
        var i = 0
        while (i < lines!!.size) {
            val line = lines[i].trim()

            val result = pattern.toRegex().find(line)
            if (result != null) {
                val (key, valueText) = result.destructured
                val elm =
                    when {
                        valueText.startsWith("[") -> {
                        text = lists[listIndex]
                        i += (text.split(newLineCode)).size-1
                        listIndex++
                        mapIndex += splitBalanced(text, '{', '}').size
                        text
                    } valueText.startsWith("{") -> {
                        text = maps[mapIndex]
                        i += (text.split(newLineCode)).size-1
                        mapIndex++
                        listIndex += splitBalanced(text, '[', ']').size
                        text
                        }
                        else -> valueText
                    }
                map[key] = parseValue(elm)
            }

            i++
        }

        return map
    }

    fun unquote(value: String?) : String {
        // The comma follows the closing quote, so it is removed first: "\"ab\"," gives ab.
        return value!!.trim().removePrefix("\"").removeSuffix(",").removeSuffix("\"")
    }

    fun parseValue(value: String?) : Any
    {
        // The enclosing symbols decide the value type.
        return when {
            // Only the first and last characters decide the type. Whatever is left is true, false
            // or read as a number, so null throws NumberFormatException.
            value!!.startsWith("{") || value.endsWith("}") -> parseMap(value)
            value.startsWith("[") || value.endsWith("]") -> parseList(value)
            value.startsWith("\"") || value.endsWith("\"") -> unquote(value)
            else -> value.trim().removeSuffix(",").toBooleanStrictOrNull() ?: parseNumber(value)
        }
    }
}
