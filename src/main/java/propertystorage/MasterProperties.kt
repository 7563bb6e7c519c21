package propertystorage

import java.util.Properties

/**
 * The settings of this error manager, read from master.properties.
 */
object MasterProperties {

    private var properties = Properties()

    fun load() {
        properties = loadProperties("master.properties")
    }

    /**
     * Names this error manager in every message that the displays receive.
     */
    val identification: String
        get() = properties.getRequiredProperty("identification")
}
