/*
 * Dispatches incoming JSON commands by their command field to handlers that change the language,
 * add or remove stored messages, or fetch them, then routes each JSONArray response through
 * sendToSocket. Every handler catches its own exceptions and returns an Error response body, so a
 * failing command still produces a reply. Enabling and disabling go through a storage check first,
 * so the display socket is sent a message only when storage actually changes. Both public methods
 * lock this object, so only one caller at a time can handle commands.
 */
package errormanager.handler

import apibuilder.error.ErrorManagerApi
import apibuilder.json.Json
import enumstorage.api.ApiSuccess
import enumstorage.language.Language
import enumstorage.message.Message
import enumstorage.message.MessageCommand
import enumstorage.message.MessageType
import errormanager.display.DisplaySocketHandler
import errormanager.handler.interfaces.IMessageHandler
import errormanager.language.LanguageHandler
import errormanager.message.MessageObject
import errormanager.socket.ErrorSocketHandler
import errormanager.storage.Clients
import errormanager.storage.Storage
import org.json.JSONArray
import org.json.JSONObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import propertystorage.MessageProperties

object MessageHandler : IMessageHandler {

    private val logger: Logger = LoggerFactory.getLogger(MessageHandler::class.java)

    /**
     * Synchronized on the object, so only one command is handled at a time; the nested
     * sendToSocket call takes the same lock again, which works because JVM monitors are reentrant.
     */
    @Synchronized
    override fun parseMessage(message: JSONObject) {
        // If the command field is missing, getString throws a JSONException that is not caught
        // here, so no response is sent at all.
        val response = when (message.getString(Message.Command.name)) {
            MessageCommand.SetLanguage.name -> {
                changeLanguage(message)
            }
            MessageCommand.SendMessage.name -> {
                sendMessage(message)
            }
            MessageCommand.DeleteMessage.name -> {
                deleteMessage(message)
            }
            MessageCommand.DeleteAllMessages.name -> {
                deleteAllMessages(message)
            }
            MessageCommand.GetAllMessages.name -> {
                getAllMessages(message)
            }
            else -> {
                logger.warn("Unknown command '${message.getString(Message.Command.name)}' received!")
                ErrorManagerApi.getResponseBody(message, ApiSuccess.Error)
            }
        }
        sendToSocket(response)
    }

    @Synchronized
    override fun sendToSocket(response: JSONArray) {
        // Branch order matters: the response check runs first, so anything ErrorManagerApi does
        // not accept as a response is only logged; of the rest, those that isGetMessage rejects go
        // to a single client and the others go to all clients.
        when {
            !ErrorManagerApi.isResponse(response) -> {
                logger.info("Response won't be forwarded: $response")
            }
            !ErrorManagerApi.isGetMessage(response) -> {
                Clients.sendToSingleClient(response)
            }
            else -> {
                Clients.sendToAllClients(response)
            }
        }
    }

    private fun deleteMessage(message: JSONObject): JSONArray {
        return try {
            Storage.removeMessage(message.getInt(Message.Code.name))
            ErrorManagerApi.getResponseBody(message, ApiSuccess.Changed)
        } catch (ex: Exception) {
            logger.error("Error occurred while deleting message from storage!\n${ex.message}")
            ErrorManagerApi.getResponseBody(message, ApiSuccess.Error)
        }
    }

    private fun deleteAllMessages(message: JSONObject): JSONArray {
        return try {
            Storage.deleteAllMessages()
            ErrorManagerApi.getResponseBody(message, ApiSuccess.Changed)
        } catch (ex: Exception) {
            logger.error("Error occurred while deleting all messages from storage!\n${ex.message}")
            ErrorManagerApi.getResponseBody(message, ApiSuccess.Error)
        }
    }

    private fun getAllMessages(message: JSONObject): JSONArray {
        return try {
            val messages = Json.replaceUnwantedChars(Storage.getAllMessages())
            ErrorManagerApi.getResponseBody(message, ApiSuccess.Changed, messages)
        } catch (ex: Exception) {
            logger.error("Error occurred while requesting all messages from storage!\n${ex.message}")
            ErrorManagerApi.getResponseBody(message, ApiSuccess.Error)
        }
    }

    private fun changeLanguage(message: JSONObject): JSONArray {
        return try {
            // Only De and En are accepted; any other value throws, and the catch below turns that
            // into an Error response without changing the language or notifying clients.
            val language = when (message.getString(Message.Language.name)) {
                Language.De.name -> Language.De
                Language.En.name -> Language.En
                else -> {
                    throw Exception("Unsupported language '${message.getString(Message.Language.name)}' detected!")
                }
            }
            LanguageHandler.setLanguage(language)
            // The command is broadcast to error socket clients even when the language was already
            // selected, because setLanguage only logs a warning in that case.
            ErrorSocketHandler.sendToAllClients(message)
            ErrorManagerApi.getResponseBody(message, ApiSuccess.Changed)
        } catch (ex: Exception) {
            logger.error("Error occurred while changing language!\n${ex.message}")
            ErrorManagerApi.getResponseBody(message, ApiSuccess.Error)
        }
    }

    private fun sendMessage(message: JSONObject): JSONArray {
        return try {
            val code = message.getInt(Message.Code.name)
            val isActive = message.getBoolean(Message.Enabled.name)
            val timestamp = message.getLong(Message.Timestamp.name)
            // Matching ignores case on the configured level: a level of "ERROR" lowercases to
            // "error" and maps to MessageType.Error, while an unrecognized level is logged and
            // treated as Warning rather than failing the command.
            val level = when (MessageProperties.getLevel(code).toLowerCase()) {
                MessageType.Error.name.toLowerCase() -> {
                    MessageType.Error
                }
                MessageType.Warning.name.toLowerCase() -> {
                    MessageType.Warning
                }
                MessageType.Info.name.toLowerCase() -> {
                    MessageType.Info
                }
                else -> {
                    logger.warn("Unsupported level '${MessageProperties.getLevel(code)}' detected!")
                    MessageType.Warning
                }
            }
            // The text is looked up in the language LanguageHandler currently holds, so a
            // SetLanguage command affects only messages sent after it.
            val msg = MessageProperties.getMessage(code, LanguageHandler.getLanguage())
            val messageObject = MessageObject(code, msg, level, isActive, timestamp)
            if (isActive) {
                sendEnablingMessage(messageObject)
            } else {
                sendDisablingMessage(messageObject)
            }
            ErrorManagerApi.getResponseBody(message, ApiSuccess.Changed)
        } catch (ex: Exception) {
            logger.error("Error occurred while sending message to display!\n${ex.message}")
            ErrorManagerApi.getResponseBody(message, ApiSuccess.Error)
        }
    }

    private fun sendEnablingMessage(messageObject: MessageObject) {
        // Skips both storing and display output when the message is already stored, so repeating
        // an enabling command does not reach the display twice.
        if (!Storage.checkForMessage(messageObject)) {
            Storage.addMessage(messageObject)
            DisplaySocketHandler.send(messageObject)
        } else {
            logger.info("Message (enabled) with code '${messageObject.code}' already saved in storage")
        }
    }

    private fun sendDisablingMessage(messageObject: MessageObject) {
        // Only a stored message is removed and forwarded; disabling one that was never enabled is
        // just logged, yet sendMessage still returns a Changed response.
        if (Storage.checkForMessage(messageObject)) {
            Storage.removeMessage(messageObject)
            DisplaySocketHandler.send(messageObject)
        } else {
            logger.info("Message (disabled) with code '${messageObject.code}' isn't saved in storage")
        }
    }
}
