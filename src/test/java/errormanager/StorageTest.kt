/*
 * Checks Storage directly, without a server, using messages from the helper that are all enabled
 * and timestamped 0.
 */
package errormanager

import enumstorage.message.MessageType
import errormanager.message.MessageObject
import errormanager.storage.Storage
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class StorageTest {

    private fun message(code: Int, type: MessageType, text: String = "") = MessageObject(code, text, type, true, 0)

    @BeforeEach
    fun clear() = Storage.deleteAllMessages()

    @Test
    fun `a level keeps the first message of a code`() {
        Storage.addMessage(message(5, MessageType.Error, "first"))
        Storage.addMessage(message(5, MessageType.Error, "second"))
        // Adding a code already stored in that level keeps the stored message and drops the new
        // text.
        assertEquals(listOf("first"), Storage.getAllErrorMessages().map { it.message })
    }

    @Test
    fun `a message is found and removed within its own level`() {
        Storage.addMessage(message(5, MessageType.Error))
        // Code 5 as Info neither matches nor removes the Error entry, since lookups stay within
        // the message's own level.
        assertFalse(Storage.checkForMessage(message(5, MessageType.Info)))
        Storage.removeMessage(message(5, MessageType.Info))
        assertTrue(Storage.checkForMessage(message(5, MessageType.Error)))
    }

    @Test
    fun `removing by code empties every level`() {
        Storage.addMessage(message(5, MessageType.Error))
        Storage.addMessage(message(5, MessageType.Warning))
        Storage.addMessage(message(5, MessageType.Info))
        Storage.addMessage(message(6, MessageType.Info))
        // Removing by code alone clears code 5 from all three levels and leaves code 6.
        Storage.removeMessage(5)
        assertEquals(listOf(6), Storage.getAllInfoMessages().map { it.code })
        // One message left across all levels shows that only code 6 remains.
        assertEquals(1, Storage.getAllMessages().length())
    }
}
