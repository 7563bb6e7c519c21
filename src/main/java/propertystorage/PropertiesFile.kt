/*
 * Loads a file from the root of the classpath as UTF-8 so the German texts keep their umlauts, and
 * throws on a missing file or key instead of returning null.
 */
package propertystorage

import java.util.Properties

/**
 * Reads a properties file from the resources as UTF-8.
 */
internal fun loadProperties(fileName: String): Properties {
    val stream = MasterProperties::class.java.getResourceAsStream("/$fileName")
        ?: throw Exception("Properties file '$fileName' not found!")

    return stream.reader(Charsets.UTF_8).use { reader -> Properties().apply { load(reader) } }
}

internal fun Properties.getRequiredProperty(key: String): String {
    return getProperty(key) ?: throw Exception("Property '$key' not found!")
}
