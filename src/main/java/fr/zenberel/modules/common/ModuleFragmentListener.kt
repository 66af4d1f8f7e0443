package fr.zenberel.modules.common

/**
 * Implemented by the host activity, which shows the module's screens.
 */
interface ModuleFragmentListener {

    fun openFragment(fragment: AbstractModuleFragment)
}
