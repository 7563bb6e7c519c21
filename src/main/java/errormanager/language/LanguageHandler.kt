/*
 * Holds the single selected language, starting as English, behind synchronized accessors;
 * selecting the current language again only logs a warning.
 */
package errormanager.language

import enumstorage.language.Language
import errormanager.language.interfaces.ILanguageHandler
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object LanguageHandler : ILanguageHandler {

    private var enabledLanguage = Language.En

    private val logger: Logger = LoggerFactory.getLogger(LanguageHandler::class.java)

    @Synchronized
    override fun setLanguage(language: Language) {
        if (enabledLanguage == language) {
            logger.warn("Language '${language.name}' is already selected!")
        } else {
            enabledLanguage = language
            logger.info("Language '${language.name}' selected")
        }
    }

    @Synchronized
    override fun getLanguage(): String {
        // Returns the enum's string form, which MessageHandler passes to
        // MessageProperties.getMessage.
        return enabledLanguage.toString()
    }
}
