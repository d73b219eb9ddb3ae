package scanapp.widget.view.dialog

import android.content.Context
import scan.confirm.core.impl.ConfigRegistry

/** Tells that a recognition found nothing; 确定 runs the confirm handler. */
class PhotoDialog(context: Context) : HintDialog(context, "提示", "无识别结果") {
    interface OnConfirm : ConfigRegistry.ConfirmHandler
}
