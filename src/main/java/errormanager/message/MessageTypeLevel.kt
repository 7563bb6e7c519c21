/*
 * Maps a level name to a MessageType, matching case-insensitively, e.g. "ERROR" gives Error and
 * "information" gives Info.
 */
package errormanager.message

import enumstorage.message.MessageType
import org.slf4j.LoggerFactory

internal object MessageTypeLevel {

    private val logger = LoggerFactory.getLogger(MessageTypeLevel::class.java)

    /**
     * Locks on the MessageTypeLevel object, so concurrent lookups run one at a time.
     */
    @Synchronized
    operator fun get(level: String): MessageType {
        when(level.toLowerCase()){
            "error" -> return MessageType.Error
            "warning" -> return MessageType.Warning
            "info", "information" -> return MessageType.Info
            else -> {
                // Unknown levels fall back to a warning
                logger.warn("Unknown message level '$level' found!")
                return MessageType.Warning
            }
        }
    }

}
