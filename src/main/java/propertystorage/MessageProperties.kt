package propertystorage

import java.util.Properties

/**
 * The level and the texts of each message code, read from messages.properties as
 * `<code>.Level`, `<code>.De` and `<code>.En`. An unknown code throws.
 */
object MessageProperties {

    private var properties = Properties()

    fun load() {
        properties = loadProperties("messages.properties")
    }

    fun getLevel(code: Int): String = properties.getRequiredProperty("$code.Level")

    /**
     * @param language [String] name of a Language
     */
    fun getMessage(code: Int, language: String): String = properties.getRequiredProperty("$code.$language")
}
