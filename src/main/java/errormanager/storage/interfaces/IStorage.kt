package errormanager.storage.interfaces

import errormanager.message.MessageObject
import org.json.JSONArray

/**
 * Messages are held in three levels: error, warning and info. Each level has its own getter
 * returning a list, while getAllMessages returns everything at once as a JSONArray. A message can
 * be removed either by its object or by its code alone.
 */
interface IStorage {
    /**
     * Get all error message
     * @return [List] of [MessageObject]
     */
    fun getAllErrorMessages(): List<MessageObject>

    /**
     * Get all warning messages
     * @return [List] of [MessageObject]
     */
    fun getAllWarningMessages(): List<MessageObject>

    /**
     * Get all info messages
     * @return [List] of [MessageObject]
     */
    fun getAllInfoMessages(): List<MessageObject>

    /**
     * Check, if a code is still registered in all levels
     * @param messageObject [MessageObject]
     * @return [Boolean] contains the code
     */
    fun checkForMessage(messageObject: MessageObject): Boolean

    /**
     * Remove a message
     * @param messageObject [MessageObject] to remove
     */
    fun removeMessage(messageObject: MessageObject)

    /**
     * Add a message
     * @param messageObject [MessageObject] to add
     */
    fun addMessage(messageObject: MessageObject)

    /**
     * Removes a message with the given code via the code.
     * @param code [Int] the code to search for
     */
    fun removeMessage(code: Int)

    /**
     * Removes all messages
     */
    fun deleteAllMessages()

    /**
     * Get all available messages
     * @return [JSONArray] array of all saved messages
     */
    fun getAllMessages(): JSONArray

}
