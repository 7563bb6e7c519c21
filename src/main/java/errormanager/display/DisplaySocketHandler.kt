/*
 * Keeps the open displays, which the server's open and close events add and remove, and forwards
 * each message to them.
 */
package errormanager.display

import errormanager.display.interfaces.IDisplaySocketHandler
import errormanager.message.MessageObject
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.CopyOnWriteArrayList

object DisplaySocketHandler : IDisplaySocketHandler {

    private val displays: MutableList<DisplaySocket> = CopyOnWriteArrayList()

    private val logger: Logger = LoggerFactory.getLogger(DisplaySocketHandler::class.java)

    fun addDisplay(display: DisplaySocket) {
        displays.add(display)
        logger.info("Display '${display.socketId}' connected")
    }

    fun removeDisplay(display: DisplaySocket) {
        displays.remove(display)
        logger.info("Display '${display.socketId}' disconnected")
    }

    /**
     * The message becomes text once and that same text goes to every display; the copy-on-write
     * list lets a display join or leave during the loop.
     */
    override fun send(message: MessageObject) {
        val text = message.getAsString()
        displays.forEach { display -> display.send(text) }
    }
}
