/*
 * Copies the popup and fragment texts from a Source into a Serializable snapshot. Any missing
 * name, image or localized text becomes an empty string, so every field is non-null.
 */
package fr.zenberel.modules.newsletter.core.model

import fr.zenberel.modules.common.config.Source
import java.io.Serializable

class NewsletterConfiguration(source: Source) : Serializable {

    val sourceId: Long = source.id
    val title: String = source.name ?: ""
    val image: String = source.getString("headerImage", "")
    val description: String = source.getLocalizedString("mainText")?.get() ?: ""
    val checkbox1Text: String = source.getLocalizedString("checkbox1Text")?.get() ?: ""
    val checkbox2Text: String = source.getLocalizedString("checkbox2Text")?.get() ?: ""

}
