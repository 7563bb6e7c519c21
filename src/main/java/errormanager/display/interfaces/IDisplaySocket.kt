/*
 * Declares an identified socket that can send plain string messages.
 */
package errormanager.display.interfaces

interface IDisplaySocket {
    val socketId: Int
    fun send(message: String)
}
