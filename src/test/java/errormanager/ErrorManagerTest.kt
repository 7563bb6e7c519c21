/*
 * Starts a real server on a free port before each test, with empty storage and English texts,
 * connects one client and one display, and shuts the server down afterwards. Storage, Clients and
 * LanguageHandler are singletons, so each test resets them first. TestClient queues everything it
 * receives, which lets a test take messages in order or check that none arrives. The expected
 * texts, levels and identification come from the properties files that start loads.
 */
package errormanager

import enumstorage.language.Language
import errormanager.language.LanguageHandler
import errormanager.storage.Clients
import errormanager.storage.Storage
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONArray
import org.json.JSONObject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.net.URI
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Runs the jobs of the error manager through a started service and real WebSocket connections.
 */
class ErrorManagerTest {

    private lateinit var errorManager: ErrorManager
    private lateinit var client: TestClient
    private lateinit var display: TestClient

    /**
     * Inner so that the URI can use the port of the running server; it has to be created after
     * start.
     */
    inner class TestClient(endpoint: String) : WebSocketClient(URI("ws://localhost:${errorManager.port}$endpoint")) {
        private val received = LinkedBlockingQueue<String>()
        override fun onOpen(handshake: ServerHandshake) {}
        override fun onMessage(message: String) { received.add(message) }
        override fun onClose(code: Int, reason: String?, remote: Boolean) {}
        override fun onError(ex: Exception) {}

        /**
         * Waits up to five seconds, so a missing reply fails the test instead of hanging it.
         */
        fun next(): String = received.poll(5, TimeUnit.SECONDS) ?: throw AssertionError("Nothing received")
        fun nextJson() = JSONObject(next())
        /**
         * Sends the request and parses the next received text as the response array.
         */
        fun request(json: String): JSONArray {
            send(json)
            return JSONArray(next())
        }
        /**
         * 300 ms of silence counts as nothing sent.
         */
        fun assertNothing() = assertNull(received.poll(300, TimeUnit.MILLISECONDS))
    }

    private fun connect(endpoint: String) = TestClient(endpoint).also { assertTrue(it.connectBlocking(5, TimeUnit.SECONDS)) }

    /**
     * Timestamp 42 is read back from the display message to check that it is passed through.
     */
    private fun sendMessage(code: Int, enabled: Boolean, to: TestClient = client) =
        to.request("""{"Command":"SendMessage","Code":$code,"Enabled":$enabled,"Timestamp":42}""")

    private fun assertResult(result: String, response: JSONArray) =
        assertEquals(result, response.getJSONObject(0).getString("Result"))

    /**
     * Polls up to 50 times at 100 ms, about five seconds, for effects that happen on the server's
     * threads, then asserts once more so a timeout is reported as a failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(50) { if (condition()) return else Thread.sleep(100) }
        assertTrue(condition())
    }

    @BeforeEach
    fun start() {
        Storage.deleteAllMessages()
        LanguageHandler.setLanguage(Language.En)
        // Port 0 lets the system pick a free port, which TestClient reads back through
        // errorManager.port.
        errorManager = ErrorManager.start(0)
        client = connect(ErrorManager.CLIENT_ENDPOINT)
        display = connect(ErrorManager.DISPLAY_ENDPOINT)
    }

    @AfterEach
    fun stop() = errorManager.shutdown()

    @Test
    fun `serves clients and displays`() {
        // The server registers the client on its own thread, so the count is polled rather than
        // checked at once.
        waitFor { Clients.getAllClients().size == 1 }
        assertTrue(display.isOpen)
    }

    @Test
    fun `enabling a message reaches the displays once and only the sender gets Changed`() {
        val other = connect(ErrorManager.CLIENT_ENDPOINT)
        val response = sendMessage(100, true)
        assertResult("Changed", response)
        assertEquals("SendMessage", response.getJSONObject(0).getString("Command"))
        val shown = display.nextJson()
        assertEquals(100, shown.getInt("Code"))
        assertEquals("Emergency stop pressed", shown.getString("Message"))
        assertEquals("Error", shown.getString("Type"))
        assertTrue(shown.getBoolean("Enabled"))
        assertEquals(42, shown.getLong("Timestamp"))
        assertEquals("ErrorManager-1", shown.getString("MasterIdentification"))
        assertEquals(1, Storage.getAllErrorMessages().size)
        // The response went only to the sender, so the second client receives nothing.
        other.assertNothing()

        // Enabling the same code again still answers Changed but sends the displays nothing new.
        assertResult("Changed", sendMessage(100, true))
        display.assertNothing()
    }

    @Test
    fun `disabling removes a stored message and tells the displays`() {
        sendMessage(200, true)
        display.next()
        assertResult("Changed", sendMessage(200, false))
        assertFalse(display.nextJson().getBoolean("Enabled"))
        assertTrue(Storage.getAllWarningMessages().isEmpty())

        // Disabling a code that isn't stored shows nothing on the displays.
        sendMessage(201, false)
        display.assertNothing()
    }

    @Test
    fun `an unknown level is shown as Warning`() {
        // The level of code 400 isn't a MessageType, and the message is both shown and stored as
        // Warning.
        sendMessage(400, true)
        assertEquals("Warning", display.nextJson().getString("Type"))
        assertEquals(1, Storage.getAllWarningMessages().size)
    }

    @Test
    fun `an unknown code or a missing field is an Error`() {
        assertResult("Error", sendMessage(999, true))
        // A request without Timestamp fails the same way as an unknown code.
        assertResult("Error", client.request("""{"Command":"SendMessage","Code":100,"Enabled":true}"""))
        display.assertNothing()
    }

    @Test
    fun `DeleteMessage removes the code, and without a code is an Error`() {
        sendMessage(100, true)
        sendMessage(300, true)
        assertResult("Changed", client.request("""{"Command":"DeleteMessage","Code":100}"""))
        assertTrue(Storage.getAllErrorMessages().isEmpty())
        assertEquals(1, Storage.getAllInfoMessages().size)
        assertResult("Error", client.request("""{"Command":"DeleteMessage"}"""))
    }

    @Test
    fun `DeleteAllMessages empties every level`() {
        sendMessage(100, true)
        sendMessage(200, true)
        sendMessage(300, true)
        assertResult("Changed", client.request("""{"Command":"DeleteAllMessages"}"""))
        // getAllMessages counts across every level, so zero means all three lists are empty.
        assertEquals(0, Storage.getAllMessages().length())
    }

    @Test
    fun `GetAllMessages reaches every client with errors, then warnings, then infos`() {
        val other = connect(ErrorManager.CLIENT_ENDPOINT)
        sendMessage(300, true)
        sendMessage(200, true)
        sendMessage(100, true)
        val response = client.request("""{"Command":"GetAllMessages"}""")
        assertResult("Changed", response)
        // Sent as info, warning, error but returned as error, warning, info, after the header at
        // index 0.
        assertEquals(listOf(100, 200, 300), (1..3).map { response.getJSONObject(it).getInt("Code") })
        // The other client gets the identical text, so the response is broadcast rather than sent
        // to the sender alone.
        assertEquals(response.toString(), other.next())
    }

    @Test
    fun `SetLanguage reaches every client and changes the texts`() {
        val other = connect(ErrorManager.CLIENT_ENDPOINT)
        // SetLanguage first sends a language notice to every client and then the response to the
        // sender, so the client reads two texts in that order.
        client.send("""{"Command":"SetLanguage","Language":"De"}""")
        assertEquals("De", client.nextJson().getString("Language"))
        assertResult("Changed", JSONArray(client.next()))
        assertEquals("De", other.nextJson().getString("Language"))
        sendMessage(200, true)
        // The German text arrives with Ö written as Oe.
        assertEquals("Oeltemperatur zu hoch", display.nextJson().getString("Message"))

        // An unknown language answers Error and leaves De in place.
        assertResult("Error", client.request("""{"Command":"SetLanguage","Language":"Fr"}"""))
        assertEquals("De", LanguageHandler.getLanguage())
    }

    @Test
    fun `an unknown command is an Error, no command or no JSON gets nothing`() {
        assertResult("Error", client.request("""{"Command":"Reboot"}"""))
        // A missing Command and non-JSON text are only logged: no reply comes, the connection
        // stays open and later requests still work.
        client.send("""{"Code":100}""")
        client.send("not json")
        client.assertNothing()
        assertTrue(client.isOpen)
        assertResult("Changed", client.request("""{"Command":"DeleteAllMessages"}"""))
    }

    @Test
    fun `a client that disconnects leaves, stopping closes every client`() {
        val other = connect(ErrorManager.CLIENT_ENDPOINT)
        // closeBlocking waits for the close handshake, but the removal on the server side still
        // needs polling.
        other.closeBlocking()
        waitFor { Clients.getAllClients().size == 1 }

        // shutdown closes each client before stopping, and their close events empty the list.
        errorManager.shutdown()
        waitFor { client.isClosed }
        assertTrue(Clients.getAllClients().isEmpty())
    }
}
