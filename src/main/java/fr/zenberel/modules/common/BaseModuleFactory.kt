/*
 * Declares a module factory's contract: its ModuleType, a fragment builder for a Source, and
 * starting the module either through a ModuleFragmentListener host or from the main activity,
 * whose result may be null.
 */
package fr.zenberel.modules.common

import android.content.Context
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import org.androidannotations.api.builder.FragmentBuilder

abstract class BaseModuleFactory {

    abstract fun getType(): ModuleType

    abstract fun buildFragmentBuilder(context: Context, source: Source): FragmentBuilder<*, out AbstractModuleFragment>

    abstract fun startModule(source: Source, listener: ModuleFragmentListener)

    abstract fun startModuleOnMainActivity(context: Context, source: Source): Any?
}
