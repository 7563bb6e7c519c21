package enumstorage.language

/**
 * The languages in which the message texts are given.
 */
enum class Language {
    De,
    En
}
