/*
 * Holds the generic type List<String> so Gson can parse a JSON array of path strings.
 */
package app.ui.main.main.photo

import com.google.gson.reflect.TypeToken

class FileListTypeToken : TypeToken<List<String>>() {

}
