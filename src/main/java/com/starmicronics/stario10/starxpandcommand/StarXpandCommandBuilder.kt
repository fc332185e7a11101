/*
 * Keeps a top-level map headed by title and version, with a list of document maps that getCommands
 * formats as tab-indented JSON. Any pre-setting appears first in the output only.
 */
package com.starmicronics.stario10.starxpandcommand

import json.JsonFormatter

class StarXpandCommandBuilder {
    companion object{
        private const val VERSION = "1.0.0"
    }
    private val parameters: LinkedHashMap<String, Any> = linkedMapOf("title" to "StarXpandCommand", "version" to VERSION)

    var preSetting: PreSettingBuilder? = null

    /**
     * The document builder's map is stored itself, not a copy, so later changes to that builder
     * show up in the output.
     */
    fun addDocument(builder: DocumentBuilder): StarXpandCommandBuilder {
        if (!parameters.containsKey("contents")) { parameters["contents"] = mutableListOf<MutableMap<String,Any>>() }
        (parameters["contents"] as MutableList<MutableMap<String,Any>>).add(builder.parameters)
        return this
    }

    fun getCommands(): String {
        if (!parameters.containsKey("contents")) { parameters["contents"] = mutableListOf<MutableMap<String,Any>>() }
        val contents = parameters["contents"] as MutableList<MutableMap<String,Any>>
        // The pre-setting is placed first only while formatting
        preSetting?.let { contents.add(0,it.parameters) }
        val formatter = JsonFormatter("\n", "\t")
        val jsonData = formatter.formatMap(parameters,0)
        // Removing the entry stops repeated calls from stacking pre-settings. With two documents,
        // the JSON lists three entries and the list then drops back to two.
        if (preSetting != null) { contents.removeAt(0) }
        return jsonData
    }
}
