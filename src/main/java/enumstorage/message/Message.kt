package enumstorage.message

/**
 * The keys of the JSON that requests, responses and display messages carry.
 */
enum class Message {
    Command,
    Code,
    Enabled,
    Timestamp,
    Language,
    Message,
    Type,
    MasterIdentification,
    SocketId,
    Result
}
