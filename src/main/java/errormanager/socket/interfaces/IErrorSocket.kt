/*
 * Describes a socket identified by an integer id that accepts text messages to send.
 */
package errormanager.socket.interfaces

interface IErrorSocket {
    val socketId: Int
    fun send(message: String)
}
