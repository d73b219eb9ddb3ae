/*
 * Each subscribe registers a one-shot launcher under a fresh key, launches the system permission
 * request and unregisters the launcher when the result arrives, then calls back once with the
 * combined outcome.
 */
package app.permission.core

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for runtime permissions through the activity's result registry and reports once, with
 * granted = true only when every permission asked for was granted.
 */
class PermissionRequester(private val activity: ComponentActivity) {

    class Permission(val name: String, val granted: Boolean)

    fun request(vararg permissions: String) = Request(activity, arrayOf(*permissions))

    class Request(private val activity: ComponentActivity, private val permissions: Array<String>) {
        fun subscribe(onResult: (Permission) -> Unit) {
            // Declared before register so the result callback can unregister the launcher it
            // belongs to.
            var launcher: ActivityResultLauncher<Array<String>>? = null
            launcher = activity.activityResultRegistry.register(
                "permission_request#" + keys.getAndIncrement(),
                ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher?.unregister()
                // name joins every permission with commas. For example, [A, B] with B denied gives
                // name "A, B" and granted false, because a missing or false entry fails all.
                onResult(Permission(permissions.joinToString(), permissions.all { result[it] == true }))
            }
            launcher.launch(permissions)
        }
    }

    private companion object {
        /**
         * A shared counter gives each registration its own key, such as permission_request#0 and
         * then #1, across all requesters.
         */
        val keys = AtomicInteger()
    }
}
