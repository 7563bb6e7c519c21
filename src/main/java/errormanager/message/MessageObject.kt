/*
 * Holds one message's code, text, type, enabled flag and timestamp, and renders them as a JSON
 * object or string keyed by the Message enum names. Both renderers build the same six keys, adding
 * the master identification that is read afresh from MasterProperties on each access.
 */
package errormanager.message

import apibuilder.json.Json
import enumstorage.message.Message
import enumstorage.message.MessageType
import org.json.JSONObject
import propertystorage.MasterProperties

class MessageObject(
        val code: Int,
        val message: String,
        private val type: MessageType,
        @get:JvmName("isEnabled") val enabled: Boolean,
        val timeStamp: Long) {

    /**
     * Not stored per message, so output follows whatever MasterProperties holds at render time.
     */
    val masterIdentification: String
        get() {
            return MasterProperties.identification
        }

    fun getType(): String {
        return type.name
    }

    fun getAsString(): String {

        val jsonObject = JSONObject()
                .put(Message.Enabled.name, this.enabled)
                .put(Message.Timestamp.name, this.timeStamp)
                .put(Message.Code.name, this.code)
                .put(Message.Message.name, this.message)
                .put(Message.Type.name, this.type)
                .put(Message.MasterIdentification.name, this.masterIdentification)

        // The string form goes through Json.replaceUnwantedChars instead of plain toString.
        return Json.replaceUnwantedChars(jsonObject)
    }

    fun getAsJson(): JSONObject {

        return JSONObject()
                .put(Message.Enabled.name, this.enabled)
                .put(Message.Timestamp.name, this.timeStamp)
                .put(Message.Code.name, this.code)
                .put(Message.Message.name, this.message)
                .put(Message.Type.name, this.type)
                .put(Message.MasterIdentification.name, this.masterIdentification)

    }

}
