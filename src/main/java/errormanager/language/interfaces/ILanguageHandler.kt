/*
 * Contract for setting a Language and reading the current one as text.
 */
package errormanager.language.interfaces

import enumstorage.language.Language

internal interface ILanguageHandler{

    fun setLanguage(language: Language)
    fun getLanguage(): String

}
