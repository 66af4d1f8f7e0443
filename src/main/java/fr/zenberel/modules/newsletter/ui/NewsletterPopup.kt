/*
 * Shows a bottom sheet that invites the user to subscribe to one newsletter and records the user's
 * choice through NewslettersManager. onCreateView reads the config from the arguments and binds
 * the views. onViewCreated fills the title, description and optional image and wires three
 * buttons. Subscribe opens NewsletterFragment with the same config, later defers the prompt, and
 * close stops it for good. Each button clears isSwipeDismiss before dismissing, so onDismiss calls
 * askAgainLater only for dismissals no button caused, such as a swipe.
 */
package fr.zenberel.modules.newsletter.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.newsletter.R
import fr.zenberel.modules.newsletter.core.NewslettersManager
import fr.zenberel.modules.newsletter.core.model.NewsletterConfiguration

class NewsletterPopup : BottomSheetDialogFragment() {

    /**
     * This is filled only from the KEY_CONFIG argument, so the popup must be created through
     * newInstance.
     */
    lateinit var config: NewsletterConfiguration
    var manager = NewslettersManager()
    /**
     * This stays true unless a button handler clears it. onDismiss reads it to decide whether to
     * defer the prompt.
     */
    var isSwipeDismiss = true

    lateinit var closeButton: View
    lateinit var description: TextView
    lateinit var image: ImageView
    lateinit var laterButton: View
    lateinit var subscribeButton: View
    lateinit var title: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The same cast as in NewsletterFragment, so anything else stored under this key throws.
        arguments?.getSerializable(KEY_CONFIG)?.let {
            config = it as NewsletterConfiguration
        }

        val layoutView = inflater.inflate(R.layout.lp_newsletter_popup, container, false)
        title = layoutView.findViewById(R.id.title)
        description = layoutView.findViewById(R.id.description)
        image = layoutView.findViewById(R.id.image)
        closeButton = layoutView.findViewById(R.id.close_btn)
        subscribeButton = layoutView.findViewById(R.id.subscribe_btn)
        laterButton = layoutView.findViewById(R.id.later_btn)
        return layoutView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every choice made below is recorded against this source id.
        manager.setSourceId(config.sourceId)

        title.text = config.title
        description.text = config.description
        // A blank URL hides the image at once. Otherwise its visibility is settled only when
        // Picasso reports success or error.
        if (config.image.isNotBlank()) {
            Picasso.get().load(config.image).into(image, object : Callback {
                override fun onSuccess() {
                    image.visibility = View.VISIBLE
                }

                override fun onError(e: Exception) {
                    image.visibility = View.GONE
                }
            })
        } else {
            image.visibility = View.GONE
        }

        subscribeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // do not trigger askAgainLater
                isSwipeDismiss = false
                // display fragment
                Config.showUi(requireContext(), NewsletterFragment.newInstance(config))
                // Backing out of the opened form later calls askAgainLater from
                // NewsletterFragment.onBackPressed.
                dismiss()
            }
        })

        laterButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // do not trigger askAgainLater
                isSwipeDismiss = false
                // The deferral is called here directly, and the cleared flag stops onDismiss from
                // calling it a second time.
                manager.askAgainLater()
                dismiss()
            }
        })

        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // do not trigger askAgainLater
                isSwipeDismiss = false
                // Close records neverAskAgain instead of a deferral, which is why the flag must be
                // cleared first.
                manager.neverAskAgain()
                dismiss()
            }
        })
    }

    /**
     * This runs for every dismissal, including the dismiss() calls made by the buttons above.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // delay appearance when swipe dismiss
        if (isSwipeDismiss) {
            manager.askAgainLater()
        }
    }

    companion object {

        /**
         * newInstance writes this key and onCreateView reads it back.
         */
        private const val KEY_CONFIG = "KEY_CONFIG"

        /**
         * The bare constructor leaves config unset, so this is the way to create the popup.
         */
        @JvmStatic
        fun newInstance(config: NewsletterConfiguration): NewsletterPopup {
            val fragment = NewsletterPopup()
            val args = Bundle()
            args.putSerializable(KEY_CONFIG, config)
            fragment.arguments = args
            return fragment
        }
    }
}
