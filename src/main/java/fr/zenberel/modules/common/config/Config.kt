package fr.zenberel.modules.common.config

import android.content.Context
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.ModuleFragmentListener

object Config {

    /**
     * The API server, by default the stub server of stubs/ on this machine.
     */
    var apiBaseUrl = "http://localhost:8080/"

    /**
     * Shows the fragment in the host, the activity of the given context.
     */
    fun showUi(context: Context, fragment: AbstractModuleFragment) {
        (context as ModuleFragmentListener).openFragment(fragment)
    }
}
