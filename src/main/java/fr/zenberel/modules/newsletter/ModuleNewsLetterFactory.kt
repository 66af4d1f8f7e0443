/*
 * Connects the newsletter module to the shared module factory. Opening the module shows a
 * NewsletterFragment built from the source's configuration. A start on the main activity first
 * bumps that source's start counter, then returns a NewsletterPopup only when NewslettersManager
 * says it is time to ask, and null otherwise.
 */
package fr.zenberel.modules.newsletter

import android.content.Context
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.BaseModuleFactory
import fr.zenberel.modules.common.ModuleFragmentListener
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.newsletter.core.NewslettersManager
import fr.zenberel.modules.newsletter.core.model.NewsletterConfiguration
import fr.zenberel.modules.newsletter.ui.NewsletterFragment
import fr.zenberel.modules.newsletter.ui.NewsletterPopup
import org.androidannotations.api.builder.FragmentBuilder

class ModuleNewsLetterFactory : BaseModuleFactory() {

    override fun getType(): ModuleType {
        return ModuleType.NEWSLETTER
    }

    override fun buildFragmentBuilder(context: Context, source: Source): FragmentBuilder<*, out AbstractModuleFragment> {
        // Because this throws, the module has no FragmentBuilder and is opened through startModule
        // instead.
        throw NotImplementedError()
    }

    override fun startModule(source: Source, listener: ModuleFragmentListener) {
        listener.openFragment(NewsletterFragment.newInstance(NewsletterConfiguration(source)))
    }

    /**
     * Counts this start and returns the subscription popup when it is time to ask, otherwise null.
     */
    override fun startModuleOnMainActivity(context: Context, source: Source): Any? {
        val configuration = NewsletterConfiguration(source)
        // The source id is set first because every stored key ends with it. The count is then
        // raised before shouldAsk reads it, so the current start counts: the first start stores 1
        // and yields null, and the second stores 2 and may yield the popup.
        return if (NewslettersManager().apply {
            setSourceId(configuration.sourceId)
            increaseStartCount()
        }.shouldAsk()) {
            NewsletterPopup.newInstance(configuration)
        } else {
            null
        }
    }

}
