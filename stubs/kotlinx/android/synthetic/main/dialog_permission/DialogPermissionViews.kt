// Stands in for the accessors the kotlinx.android.synthetic plugin generates for
// res/layout/dialog_permission.xml (one extension property per view id app.cookie.PermissionDialog uses).
package kotlinx.android.synthetic.main.dialog_permission

import android.app.Dialog
import android.widget.TextView
import com.tj.scan.cuteclaw.R

val Dialog.tv_title: TextView get() = findViewById(R.id.tv_title)
val Dialog.tv_permission_content: TextView get() = findViewById(R.id.tv_permission_content)
val Dialog.bt_setting: TextView get() = findViewById(R.id.bt_setting)
val Dialog.tv_cancle: TextView get() = findViewById(R.id.tv_cancle)
