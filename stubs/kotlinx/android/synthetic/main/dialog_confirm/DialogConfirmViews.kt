// Stands in for the accessors the kotlinx.android.synthetic plugin generates for
// res/layout/dialog_confirm.xml (one extension property per view id app.cookie.ConfirmDialog uses).
package kotlinx.android.synthetic.main.dialog_confirm

import android.app.Dialog
import android.widget.TextView
import com.tj.scan.cuteclaw.R

val Dialog.tv_content: TextView get() = findViewById(R.id.tv_content)
val Dialog.tv_sure: TextView get() = findViewById(R.id.tv_sure)
val Dialog.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
