/*
 * Drives the newsletter module through Robolectric, starting from MainActivity. Each test points
 * Config.apiBaseUrl at a MockWebServer, except the first, which uses the default API server and
 * needs it running. Helpers start fresh activities, find the prompt and the subscribe screen,
 * build sources from JSON and move the Joda clock; tearDown resets both the URL and the clock.
 * Replies arrive on the main looper from other threads, so tests poll with idleUntil. Start counts
 * and prompt state persist in Hawk across starts within a test.
 */
package fr.zenberel.modules.newsletter

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.WindowManager.LayoutParams
import com.fasterxml.jackson.databind.ObjectMapper
import com.orhanobut.hawk.Hawk
import com.squareup.picasso.PicassoProvider
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.newsletter.core.NewslettersManager
import fr.zenberel.modules.newsletter.core.model.NewsletterConfiguration
import fr.zenberel.modules.newsletter.ui.NewsletterFragment
import fr.zenberel.modules.newsletter.ui.NewsletterPopup
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.joda.time.DateTimeUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * One test a job of ../shared/JOBS.md, run from the launcher activity, then the prompt rules.
 */
@RunWith(RobolectricTestRunner::class)
class NewsletterJobsTest {

    /**
     * Responses are served in the order they are enqueued; url() starts the server.
     */
    private val server = MockWebServer()
    /** The API setting's default: the stub server of stubs/, which .ci/run starts. */
    private val stubServerUrl = Config.apiBaseUrl

    @Before
    fun setUp() {
        // Must be set before services are built, since ApiServiceBuilder reads the URL only then.
        Config.apiBaseUrl = server.url("/").toString()
        // Robolectric does not create content providers by itself, and Picasso gets its context
        // from this one.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun tearDown() {
        Config.apiBaseUrl = stubServerUrl
        DateTimeUtils.setCurrentMillisSystem()
        server.shutdown()
    }

    /**
     * Runs the main-looper tasks that are due now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls up to 250 times: 50 ms of looper time, the check, then 20 ms of real sleep, so other
     * threads get at least 5 s before it fails.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * Counts from real now, not from an earlier fixed time, so inDays(2) followed by inDays(3)
     * means three days ahead, not five.
     */
    private fun inDays(days: Int) = DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + days * 86_400_000L)

    /**
     * Each call runs onCreate again, so it counts as one more app start for the prompt.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The prompt is shown with no tag, so it is found by type.
     */
    private fun MainActivity.popup() = supportFragmentManager.fragments.filterIsInstance<NewsletterPopup>().firstOrNull()

    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(android.R.id.content) as? NewsletterFragment

    /**
     * Values are pasted into JSON text, so they must not contain quotes; by default the image and
     * second checkbox texts are empty.
     */
    private fun source(id: Long, image: String = "", checkbox2: String = "") = Source(JSONObject("""{"id": $id, "name": "Source $id",
        "parameters": {"headerImage": "$image", "mainText": {"en": "Main"}, "checkbox1Text": {"en": "Box"}, "checkbox2Text": {"en": "$checkbox2"}}}"""))

    /** The settings file's source (id 1) after one start, its subscribe screen open. */
    private fun openScreen(): Pair<MainActivity, NewsletterFragment> {
        val activity = start()
        // Opens the screen directly, without going through the start-up prompt.
        ModuleNewsLetterFactory().startModule(source(1), activity)
        idle()
        return activity to activity.screen()!!
    }

    /**
     * Nothing is idled here, so callers must idle to see async results.
     */
    private fun NewsletterFragment.submit(firstName: String, lastName: String, email: String) {
        this.firstName.setText(firstName)
        this.lastName.setText(lastName)
        this.email.setText(email)
        subscribeButton.performClick()
    }

    private fun dialogMessage() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    private fun text(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun promptsFromTheSecondStartOfTheAppAndRegistersOnTheStubServer() {
        // Talks to the default API server instead of the mock.
        Config.apiBaseUrl = stubServerUrl
        // The first start only counts and does not prompt.
        assertNull(start().popup())
        val activity = start()
        val popup = activity.popup()!!
        assertEquals("Zenberel news", popup.title.text.toString())
        popup.subscribeButton.performClick()
        idle()
        activity.screen()!!.submit("Ann", "Lee", "ann@example.com")
        idleUntil { activity.screen() == null }
        assertEquals(text(R.string.lp_newsletter_register_succeed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun askRulesCheckTheFlagThenTheCountThenTheDatePerSource() {
        // Uses fresh managers each time, so the state must be stored per source id.
        fun manager(id: Long) = NewslettersManager().apply { setSourceId(id) }
        manager(5).increaseStartCount()
        assertFalse(manager(5).shouldAsk())
        manager(5).increaseStartCount()
        assertTrue(manager(5).shouldAsk())
        assertFalse(manager(6).shouldAsk())
        manager(5).askAgainLater()
        // At two days the postponement still holds, and at three it has ended.
        inDays(2)
        assertFalse(manager(5).shouldAsk())
        inDays(3)
        assertTrue(manager(5).shouldAsk())
        manager(5).neverAskAgain()
        assertFalse(manager(5).shouldAsk())
    }

    @Test
    fun startModuleOpensTheSubscribeScreenWithoutCounting() {
        val activity = start()
        val factory = ModuleNewsLetterFactory()
        factory.startModule(source(3), activity)
        idle()
        assertEquals(3L, activity.screen()!!.config.sourceId)
        assertEquals(ModuleType.NEWSLETTER, factory.getType())
        // This is the first counted start for source 3, since startModule did not count, so no
        // prompt comes back.
        assertNull(factory.startModuleOnMainActivity(activity, source(3)))
    }

    @Test
    fun popupShowsTheHeaderImageOnlyOnceLoaded() {
        val png = Buffer()
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png.outputStream())
        server.enqueue(MockResponse().setBody(png))
        server.enqueue(MockResponse().setResponseCode(404))
        val activity = start()
        // A distinct tag per popup lets several be shown together.
        fun show(image: String) = NewsletterPopup.newInstance(NewsletterConfiguration(source(2, image))).also {
            it.show(activity.supportFragmentManager, image)
            idle()
        }
        val loaded = show(server.url("/loaded.png").toString())
        assertEquals("Main", loaded.description.text.toString())
        idleUntil { loaded.image.visibility == View.VISIBLE }
        val failed = show(server.url("/failed.png").toString())
        // Forced visible, so the wait shows that the failed load hides it.
        failed.image.visibility = View.VISIBLE
        idleUntil { failed.image.visibility == View.GONE }
        // A blank URL is hidden at once and makes no request, hence two requests in all.
        assertEquals(View.GONE, show(" ").image.visibility)
        assertEquals(2, server.requestCount)
    }

    @Test
    fun popupButtonsOpenPostponeOrStopThePrompt() {
        // After this start, each start shows the prompt until it is answered.
        start()
        fun click(button: Int) = start().also {
            it.popup()!!.view!!.findViewById<View>(button).performClick()
            idle()
        }
        val subscribed = click(R.id.subscribe_btn)
        assertNotNull(subscribed.screen())
        assertNull(subscribed.popup())
        click(R.id.later_btn)
        assertNull(start().popup())
        inDays(3)
        // Cancelling the dialog postpones the prompt like later; it is back by day six.
        start().popup()!!.dialog!!.cancel()
        idle()
        assertNull(start().popup())
        inDays(6)
        // Close stops the prompt for good, so nothing shows even 30 days on.
        click(R.id.close_btn)
        inDays(30)
        assertNull(start().popup())
    }

    @Test
    fun subscribeScreenShowsTheSourceAndTheProfile() {
        Hawk.put(LoginManager.KEY_PROFILE, Profile("Ann", "Lee", "ann@example.com"))
        val activity = start()
        ModuleNewsLetterFactory().startModule(source(2, checkbox2 = " "), activity)
        idle()
        val screen = activity.screen()!!
        assertEquals("Source 2", activity.supportActionBar!!.title)
        assertEquals("Main", screen.description.text.toString())
        assertEquals("Box", screen.checkbox1.text.toString())
        assertEquals(View.GONE, screen.checkbox2.visibility)
        // Only the adjust bits of the soft input mode are compared.
        assertEquals(LayoutParams.SOFT_INPUT_ADJUST_RESIZE, activity.window.attributes.softInputMode and LayoutParams.SOFT_INPUT_MASK_ADJUST)
        assertEquals(listOf("Ann", "Lee", "ann@example.com"), listOf(screen.firstName, screen.lastName, screen.email).map { it.text.toString() })
    }

    @Test
    fun formChecksShowADialogAndSendNothing() {
        val screen = openScreen().second
        assertEquals("", screen.firstName.text.toString())
        screen.submit(" ", "Lee", "ann@example.com")
        assertEquals(text(R.string.lp_common_all_fields_required), dialogMessage())
        // Fails the email pattern because the domain has no dot.
        screen.submit("Ann", "Lee", "ann@example")
        assertEquals(text(R.string.lp_common_invalid_email), dialogMessage())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun registerSendsTheFollowerAndStopsThePrompt() {
        server.enqueue(MockResponse().setBody("{}"))
        val (activity, screen) = openScreen()
        screen.checkbox1.isChecked = true
        screen.submit("Ann", "Lee", "ann@example.com")
        // Blocks until the request arrives, so no idling is needed first.
        val request = server.takeRequest()
        assertEquals("/newsletter/1/register", request.path)
        // Parsed trees are compared, so key order and spacing do not matter.
        val mapper = ObjectMapper()
        assertEquals(mapper.readTree("""{"firstname": "Ann", "lastname": "Lee", "mail": "ann@example.com", "subscribed": true,
            "subscribedPartnerInfo": false}"""), mapper.readTree(request.body.readUtf8()))
        idleUntil { activity.screen() == null }
        assertEquals(text(R.string.lp_newsletter_register_succeed), ShadowToast.getTextOfLatestToast())
        assertNull(start().popup())
    }

    @Test
    fun failedRegisterKeepsTheScreenAndThePrompt() {
        server.enqueue(MockResponse().setResponseCode(500))
        val (activity, screen) = openScreen()
        screen.submit("Ann", "Lee", "ann@example.com")
        idleUntil { dialogMessage() == text(R.string.lp_newsletter_register_failed) }
        val httpError = ShadowAlertDialog.getLatestAlertDialog()
        // With the server gone, the retry fails at the connection instead of with an HTTP error.
        server.shutdown()
        screen.subscribeButton.performClick()
        // Waits for a new dialog object, because both failures show the same message.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() !== httpError && dialogMessage() == text(R.string.lp_newsletter_register_failed) }
        assertSame(screen, activity.screen())
        assertEquals("Ann", screen.firstName.text.toString())
        assertNotNull(start().popup())
    }

    @Test
    fun backOnTheSubscribeScreenPostponesThePrompt() {
        val activity = openScreen().first
        // Back on the subscribe screen postpones the prompt: none on the next start, back after
        // three days.
        activity.onBackPressed()
        idle()
        assertNull(activity.screen())
        assertNull(start().popup())
        inDays(3)
        assertNotNull(start().popup())
    }
}
