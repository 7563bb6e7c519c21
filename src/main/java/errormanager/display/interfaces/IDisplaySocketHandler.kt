/*
 * Declares a handler that sends MessageObject instances to the display side.
 */
package errormanager.display.interfaces

import errormanager.message.MessageObject

interface IDisplaySocketHandler {
    fun send(message: MessageObject)
}
