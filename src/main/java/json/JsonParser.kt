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
        var v = value?.trim()?.replace(indentCode, "")?.removePrefix("[" + newLineCode)?.removeSuffix("]")?.removeSuffix(newLineCode)

        // Nested blocks are extracted up front in order of appearance. a and b point at the next
        // unused block of each kind.
        val lists = splitBalanced(v, '[', ']')
        val maps = splitBalanced(v, '{', '}')

        // An empty list has no lines.
        val lines = if (v == "") listOf() else v?.split(newLineCode)

        var a = 0
        var b = 0
        var i = 0
        // Go through each line of that string.
        while (i < lines!!.size) {
            val line = lines[i].trim()
            val elm =
                when {
                    line.startsWith("[") -> {
                        v = lists[a]
                        // This skips the remaining lines of the nested block, so the loop resumes
                        // after its closing line. A 3-line block adds 2 here and 1 below.
                        i += (v.split(newLineCode)).size-1
                        a++
                        // Maps inside this list are in maps too, so they are passed over.
                        b += splitBalanced(v, '{', '}').size
                        v
                    } line.startsWith("{")-> {
                        v = maps[b]
                        i += (v.split(newLineCode)).size-1
                        b++
                        a += splitBalanced(v, '[', ']').size
                        v
                    }
                    else -> line
                }
            val p = parseValue(elm)
            list.add(p)
            i++
        }

        return list
    }

    /**
     * The input is scanned line by line with newLineCode as separator. The result is empty when no
     * line contains start.
     */
    fun splitBalanced(line: String?, start: Char, end: Char): List<String> {
        val results = mutableListOf<String>()
        var buffer = line
        while(true) {
            var countMatched = 0
            var countNotMatched = 0
            var countBalance = 0

            // Count bracket balance.
            for(l in buffer!!.split(newLineCode)) {
                val trimmed = l.trim()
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
            val m = buffer.substring(indexStart, ++indexEnd)
            results.add(m)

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
        var v = value?.trim()?.replace(indentCode, "")?.removePrefix("{" + newLineCode)?.removeSuffix(newLineCode + "}")
        val lists = splitBalanced(v, '[', ']')
        val maps = splitBalanced(v, '{', '}')

        val lines = v?.split(newLineCode)

        // Lines not matching this pattern, such as closing brackets, add nothing to the map. A
        // repeated key keeps its last value.
        val pattern = "^\"(.+)\" *: *(.+)"

        var a = 0
        var b = 0
        // Go through each line of that string.
        var i = 0
        while (i < lines!!.size) {
            val line = lines[i].trim()

            val result = pattern.toRegex().find(line)
            if (result != null) {
                val (key, value1) = result.destructured
                val elm =
                    when {
                        value1.startsWith("[") -> {
                        v = lists[a]
                        i += (v.split(newLineCode)).size-1
                        a++
                        b += splitBalanced(v, '{', '}').size
                        v
                    } value1.startsWith("{") -> {
                        v = maps[b]
                        i += (v.split(newLineCode)).size-1
                        b++
                        a += splitBalanced(v, '[', ']').size
                        v
                        }
                        else -> value1
                    }
                val p = parseValue(elm)
                map[key] = p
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
