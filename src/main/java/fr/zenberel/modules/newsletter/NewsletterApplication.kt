package fr.zenberel.modules.newsletter

import android.app.Application
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.orhanobut.hawk.GsonParser
import com.orhanobut.hawk.Hawk
import org.joda.time.LocalDate

/**
 * Sets Hawk up once for the app, with LocalDate stored as its ISO text so that it reads back.
 */
class NewsletterApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val gson = GsonBuilder()
                .registerTypeAdapter(LocalDate::class.java, JsonSerializer<LocalDate> { date, _, _ -> JsonPrimitive(date.toString()) })
                .registerTypeAdapter(LocalDate::class.java, JsonDeserializer { json, _, _ -> LocalDate.parse(json.asString) })
                .create()
        Hawk.init(this).setParser(GsonParser(gson)).build()
    }
}
