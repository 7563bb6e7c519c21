package enumstorage.message

/**
 * The values of the Command key that a client may send.
 */
enum class MessageCommand {
    SetLanguage,
    SendMessage,
    DeleteMessage,
    DeleteAllMessages,
    GetAllMessages
}
