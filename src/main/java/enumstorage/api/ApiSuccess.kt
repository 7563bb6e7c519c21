package enumstorage.api

/**
 * The result that a response reports for its request.
 */
enum class ApiSuccess {
    Changed,
    Error
}
