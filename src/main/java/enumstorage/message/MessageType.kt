package enumstorage.message

/**
 * The levels of a message, each stored in its own list.
 */
enum class MessageType {
    Error,
    Warning,
    Info
}
