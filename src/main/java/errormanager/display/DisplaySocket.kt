/*
 * Wraps one display connection and numbers it from a counter shared by all displays, starting at
 * 1, so display numbers can repeat client numbers.
 */
package errormanager.display

import errormanager.display.interfaces.IDisplaySocket
import org.java_websocket.WebSocket
import java.util.concurrent.atomic.AtomicInteger

/**
 * The connection of one display.
 */
class DisplaySocket(private val connection: WebSocket) : IDisplaySocket {

    override val socketId: Int = nextSocketId.incrementAndGet()

    override fun send(message: String) {
        connection.send(message)
    }

    companion object {
        private val nextSocketId = AtomicInteger()
    }
}
