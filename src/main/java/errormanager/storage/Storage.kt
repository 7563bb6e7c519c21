/*
 * Holds the active error, warning and info messages in memory, in one list per message type,
 * behind a single shared object. A message is routed to a list by comparing its type name with the
 * MessageType names. Within a list a code is stored at most once, because adding skips codes that
 * are already present. Removal first checks that the code exists, then makes an iterator pass that
 * drops each entry with that code: either in the list for the message's type or, when given a bare
 * code, in all three lists. Every public method is synchronized on the object, and the private
 * helpers take no lock, so they run only while a public method holds it.
 */
package errormanager.storage

import enumstorage.message.Message
import enumstorage.message.MessageType
import errormanager.message.MessageObject
import errormanager.storage.interfaces.IStorage
import org.json.JSONArray
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The name of the message's type, as MessageObject keeps the type itself private.
 */
private val MessageObject.type: String get() = getType()

object Storage: IStorage {

    // Each list holds messages of only one type. Codes are unique within a list, but the same code
    // may sit in two lists, e.g. code 5 stored both as an error and as a warning.
    private val activeErrors: MutableList<MessageObject> = ArrayList()
    private val activeWarnings: MutableList<MessageObject> = ArrayList()
    private val activeInfos: MutableList<MessageObject> = ArrayList()

    private val logger: Logger = LoggerFactory.getLogger(Storage::class.java)

    // Returns the backing list itself rather than a copy, so the lock covers only this call, and
    // later adds or removals show through in the returned list.
    @Synchronized override fun getAllErrorMessages(): List<MessageObject> = activeErrors
    @Synchronized override fun getAllWarningMessages(): List<MessageObject> = activeWarnings
    @Synchronized override fun getAllInfoMessages(): List<MessageObject> = activeInfos

    // Matches on code only. The return inside forEach returns from this whole function, so the
    // scan stops at the first match.
    private fun checkForMessageObjectInErrors(code: Int): Boolean {
        activeErrors.forEach { error ->
            if (error.code == code) {
                return true
            }
        }

        return false
    }

    private fun checkForMessageObjectInWarnings(code: Int): Boolean {
        activeWarnings.forEach { warning ->
            if (warning.code == code) {
                return true
            }
        }

        return false
    }

    private fun checkForMessageObjectInInfo(code: Int): Boolean {
        activeInfos.forEach { info ->
            if (info.code == code) {
                return true
            }
        }

        return false
    }

    // Drops every entry whose code matches, not just the first, and logs once per removed entry.
    // If nothing matches, nothing happens.
    private fun removeFromErrorStorage(code: Int) {
        // Remove through the iterator so the list can be modified while iterating
        val iterator = activeErrors.iterator()
        while (iterator.hasNext()) {
            val error = iterator.next()
            if (error.code == code) {
                iterator.remove()
                logger.info("Message with code '$code' removed from error storage")
            }
        }
    }

    private fun removeFromWarningStorage(code: Int) {
        val iterator = activeWarnings.iterator()
        while (iterator.hasNext()) {
            val warning = iterator.next()
            if (warning.code == code) {
                iterator.remove()
                logger.info("Message with code '$code' removed from warning storage")
            }
        }
    }

    private fun removeFromInfoStorage(code: Int) {
        val iterator = activeInfos.iterator()
        while (iterator.hasNext()) {
            val info = iterator.next()
            if (info.code == code) {
                iterator.remove()
                logger.info("Message with code '$code' removed from info storage")
            }
        }
    }

    // A type name that matches none of the three MessageType names is only logged and never
    // stored. A code already present in its type's list keeps the stored message, e.g. a second
    // error with code 7 and new text is dropped.
    @Synchronized override fun addMessage(messageObject: MessageObject) {
        when (messageObject.type) {
            MessageType.Error.name -> {
                if (!checkForMessageObjectInErrors(messageObject.code)) {
                    activeErrors.add(messageObject)
                    logger.info("Message with code '${messageObject.code}' added to error storage")
                }
            }
            MessageType.Warning.name -> {
                if (!checkForMessageObjectInWarnings(messageObject.code)) {
                    activeWarnings.add(messageObject)
                    logger.info("Message with code '${messageObject.code}' added to warning storage")
                }
            }
            MessageType.Info.name -> {
                if (!checkForMessageObjectInInfo(messageObject.code)) {
                    activeInfos.add(messageObject)
                    logger.info("Message with code '${messageObject.code}' added to info storage")
                }
            }
            else -> logger.warn("Unsupported type '${messageObject.type}' detected!")
        }
    }

    // Matches by the message's type and code only, so any stored message of that type with the
    // same code is removed, whatever its text or timestamp.
    @Synchronized override fun removeMessage(messageObject: MessageObject) {
        when (messageObject.type) {
            MessageType.Error.name -> {
                if (checkForMessageObjectInErrors(messageObject.code)) {
                    removeFromErrorStorage(messageObject.code)
                }
            }
            MessageType.Warning.name -> {
                if (checkForMessageObjectInWarnings(messageObject.code)) {
                    removeFromWarningStorage(messageObject.code)
                }
            }
            MessageType.Info.name -> {
                if (checkForMessageObjectInInfo(messageObject.code)) {
                    removeFromInfoStorage(messageObject.code)
                }
            }
            else -> logger.warn("Unsupported type '${messageObject.type}' detected!")
        }
    }

    // Output is all errors, then warnings, then infos, each in insertion order. Entries carry only
    // code, timestamp and text, so the type is not in the JSON. Empty storage gives an empty
    // array.
    @Synchronized override fun getAllMessages(): JSONArray {
        val allErrors: List<MessageObject> = getAllErrorMessages()
        val allWarnings: List<MessageObject> = getAllWarningMessages()
        val allInfos: List<MessageObject> = getAllInfoMessages()

        val jsonArray = JSONArray()

        allErrors.forEach { error ->
            val json = JSONObject()
                .put(Message.Code.name, error.code)
                .put(Message.Timestamp.name, error.timeStamp)
                .put(Message.Message.name, error.message)

            jsonArray.put(json)
        }

        allWarnings.forEach { warning ->
            val json = JSONObject()
                .put(Message.Code.name, warning.code)
                .put(Message.Timestamp.name, warning.timeStamp)
                .put(Message.Message.name, warning.message)

            jsonArray.put(json)
        }

        allInfos.forEach { info ->
            val json = JSONObject()
                .put(Message.Code.name, info.code)
                .put(Message.Timestamp.name, info.timeStamp)
                .put(Message.Message.name, info.message)

            jsonArray.put(json)
        }

        return jsonArray
    }

    // Clears the three lists one after another under one lock, so no other synchronized call sees
    // a half-cleared store.
    @Synchronized override fun deleteAllMessages() {
        deleteAllErrorMessages()
        deleteAllWarningMessages()
        deleteAllInfoMessages()
    }

    private fun deleteAllErrorMessages() {
        activeErrors.clear()
        logger.info("All error messages cleared")
    }

    private fun deleteAllWarningMessages() {
        activeWarnings.clear()
        logger.info("All warning messages cleared")
    }

    private fun deleteAllInfoMessages() {
        activeInfos.clear()
        logger.info("All info messages cleared")
    }

    // Unlike the other removeMessage, this checks all three lists, so a code stored both as an
    // error and as an info is removed from both.
    @Synchronized override fun removeMessage(code: Int) {
        if (checkForMessageObjectInErrors(code)) {
            removeFromErrorStorage(code)
        }

        if (checkForMessageObjectInWarnings(code)) {
            removeFromWarningStorage(code)
        }

        if (checkForMessageObjectInInfo(code)) {
            removeFromInfoStorage(code)
        }
    }

    // Unlike addMessage and removeMessage, an unsupported type throws here instead of being
    // logged.
    @Synchronized override fun checkForMessage(messageObject: MessageObject): Boolean {
        return when (messageObject.type) {
            MessageType.Error.name -> {
                checkForMessageObjectInErrors(messageObject.code)
            }
            MessageType.Warning.name -> {
                checkForMessageObjectInWarnings(messageObject.code)
            }
            MessageType.Info.name -> {
                checkForMessageObjectInInfo(messageObject.code)
            }
            else -> throw Exception("Unsupported type '${messageObject.type}' detected!")
        }
    }
}
