package fr.zenberel.modules.common.config

import org.json.JSONObject
import java.util.Locale

/**
 * A configured source, read from its settings: an id, a name and parameters, some of them texts
 * given per language.
 */
class Source(json: JSONObject) {

    val id: Long = json.getLong("id")
    val name: String? = json.optString("name").ifEmpty { null }
    private val parameters: JSONObject = json.optJSONObject("parameters") ?: JSONObject()

    fun getString(key: String, default: String): String {
        return parameters.optString(key, default)
    }

    fun getLocalizedString(key: String): LocalizedString? {
        return parameters.optJSONObject(key)?.let { texts ->
            LocalizedString(texts.keys().asSequence().associateWith { texts.getString(it) })
        }
    }

    class LocalizedString(private val texts: Map<String, String>) {

        /**
         * The text in the device language, else the first one given.
         */
        fun get(): String? {
            return texts[Locale.getDefault().language] ?: texts.values.firstOrNull()
        }
    }
}
