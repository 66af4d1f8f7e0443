/*
 * Acts as the module host. On create it reads the source settings from a raw resource, asks the
 * newsletter factory for a start-up prompt and shows it if the result is a DialogFragment. Module
 * fragments replace the content view and go on the back stack. Back presses go first to the module
 * fragment on screen.
 */
package fr.zenberel.modules.newsletter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.ModuleFragmentListener
import fr.zenberel.modules.common.config.Source
import org.json.JSONObject

/**
 * The app's launcher: each start may prompt for the newsletter of the source in res/raw.
 */
class MainActivity : AppCompatActivity(), ModuleFragmentListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = resources.openRawResource(R.raw.newsletter_source).bufferedReader().use { it.readText() }
        val popup = ModuleNewsLetterFactory().startModuleOnMainActivity(this, Source(JSONObject(settings)))
        (popup as? DialogFragment)?.show(supportFragmentManager, null)
    }

    override fun openFragment(fragment: AbstractModuleFragment) {
        supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit()
    }

    override fun onBackPressed() {
        val current = supportFragmentManager.findFragmentById(android.R.id.content) as? AbstractModuleFragment
        // A null or non-module fragment counts as not consumed.
        if (current?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
