/*
 * Shows the subscription form for one newsletter, driven by a NewsletterConfiguration passed in
 * the arguments. onCreateView reads the config and binds every view field. onViewCreated then
 * fills the screen from the config, prefills names and email from a saved login profile, and wires
 * the subscribe button. subscribe checks the input locally and only then asks the manager to
 * register the follower. Its callback shows the outcome only while the fragment still has a
 * context. Leaving with back defers the prompt through askAgainLater.
 */
package fr.zenberel.modules.newsletter.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.utils.DialogUtils
import fr.zenberel.modules.common.utils.StringUtils
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.newsletter.R
import fr.zenberel.modules.newsletter.core.NewslettersManager
import fr.zenberel.modules.newsletter.core.model.Follower
import fr.zenberel.modules.newsletter.core.model.NewsletterConfiguration
import org.joda.time.DateTime

/**
 * Newsletter register screen
 */
open class NewsletterFragment : AbstractModuleFragment() {

    /**
     * onViewCreated gives it the config's source id before any registration can start.
     */
    open var manager = NewslettersManager()

    open lateinit var checkbox1: CheckBox
    open lateinit var checkbox2: CheckBox
    /**
     * This is set only when the arguments hold KEY_CONFIG, so a fragment not built through
     * newInstance fails on its first read in onViewCreated.
     */
    open lateinit var config: NewsletterConfiguration
    open lateinit var description: TextView
    open lateinit var email: EditText
    open lateinit var firstName: EditText
    open lateinit var lastName: EditText
    open lateinit var subscribeButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // A different Serializable stored under the same key would make this cast throw.
        arguments?.getSerializable(KEY_CONFIG)?.let {
            config = it as NewsletterConfiguration
        }

        // Every lateinit view is bound here, so onViewCreated must run after this method.
        val layoutView = inflateViewWithTheme(inflater, container, R.layout.lp_newsletter_fragment)
        description = layoutView.findViewById(R.id.description)
        firstName = layoutView.findViewById(R.id.first_name)
        lastName = layoutView.findViewById(R.id.last_name)
        email = layoutView.findViewById(R.id.email)
        checkbox1 = layoutView.findViewById(R.id.checkbox1)
        checkbox2 = layoutView.findViewById(R.id.checkbox2)
        subscribeButton = layoutView.findViewById(R.id.subscribe_btn)

        return layoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        topBarConfig.title = config.title
        requestNavigationBarsUpdate()
        enableResizeOnInput()

        // The manager keeps this source id and uses it when subscribe later calls
        // registerFollower.
        manager.setSourceId(config.sourceId)

        // content from config
        description.text = config.description
        // A checkbox is shown only when its text is non-blank, so a text of "  " hides it. Its
        // isChecked value is still copied into the Follower by subscribe.
        listOf(checkbox1 to config.checkbox1Text, checkbox2 to config.checkbox2Text)
                .forEach { (checkbox, text) ->
                    if (text.isNotBlank()) {
                        checkbox.text = text
                        checkbox.visibility = View.VISIBLE
                    } else {
                        checkbox.visibility = View.GONE
                    }
                }

        // autofill if already logged in
        LoginManager().loadProfile()?.let { profile ->
            firstName.setText(profile.firstname, TextView.BufferType.EDITABLE)
            // The profile only prefills the fields, and subscribe reads whatever text is in them
            // when the button is clicked.
            lastName.setText(profile.lastname, TextView.BufferType.EDITABLE)
            email.setText(profile.email, TextView.BufferType.EDITABLE)
        }

        subscribeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                subscribe()
            }
        })
    }

    /**
     * Backing out without subscribing defers the prompt instead of ending it, and the base class
     * still decides the return value.
     */
    override fun onBackPressed(): Boolean {
        manager.askAgainLater()
        return super.onBackPressed()
    }

    open fun subscribe() {
        val follower = Follower(firstName.text.toString(), lastName.text.toString(), email.text.toString(), checkbox1.isChecked, checkbox2.isChecked)

        // Presence is checked before format, so an empty email reports the all-fields error rather
        // than the invalid-email error.
        if (follower.firstname.isBlank() || follower.lastname.isBlank() || follower.email.isBlank()) {
            DialogUtils.showErrorDialog(context, getString(R.string.lp_common_all_fields_required))
            return
        }
        if (!StringUtils.isValidMail(follower.email)) {
            DialogUtils.showErrorDialog(context, getString(R.string.lp_common_invalid_email))
            return
        }

        // The result arrives later, so each callback checks context. If the fragment has detached
        // in the meantime, nothing is shown.
        manager.registerFollower(follower, object : ApiCache.Callback<Boolean> {
            override fun onDataNotRetrieved(e: Exception?) {
                context?.let {
                    DialogUtils.showErrorDialog(it, getString(R.string.lp_newsletter_register_failed))
                }
            }

            // The Boolean, expiration date and cache flag are not read. Any retrieval counts as
            // success.
            override fun onDataRetrieved(data: Boolean, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                context?.let {
                    Toast.makeText(it, getString(R.string.lp_newsletter_register_succeed), Toast.LENGTH_LONG).show()
                    // This runs only while attached, right after the success toast.
                    removeFragment(1)
                }
            }
        })
    }

    companion object {

        /**
         * newInstance writes this key and onCreateView reads it back.
         */
        private const val KEY_CONFIG = "KEY_CONFIG"

        /**
         * Prefer this factory to the bare constructor because it is what stores the config that
         * onViewCreated requires.
         */
        @JvmStatic
        fun newInstance(config: NewsletterConfiguration): NewsletterFragment {
            val fragment = NewsletterFragment()
            val args = Bundle()
            args.putSerializable(KEY_CONFIG, config)
            fragment.arguments = args
            return fragment
        }
    }
}
