/*
 * Carries the full List<String> type to Gson, which erasure would otherwise lose.
 */
package scanner.ui.files.folder.browse

import com.google.gson.reflect.TypeToken

class ImageListTypeToken : TypeToken<List<String>>()
