package json

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** The Gson the live class reads peer metadata with. */
class GsonHelper {
    fun create(): Gson = GsonBuilder().create()
}
