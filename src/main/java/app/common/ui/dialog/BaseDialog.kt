/*
 * Subclasses supply the layout, width ratio and animators. onCreate sizes a transparent window and
 * then calls initView. onStart plays the enter animator on the decor view. dismiss plays the exit
 * animator before really closing.
 */
package app.common.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager

/**
 * Base of the app's centred dialogs: the layout from getLayoutId(), a width of getWidthRatio() of
 * the screen, initView() once the views exist, and optional enter/exit animators on the content.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun getEnterAnim(): AnimatorSet?

    abstract fun getExitAnim(): AnimatorSet?

    abstract fun getWidthRatio(): Float

    /**
     * True from the start of the exit animation until its end. While it is set, a second dismiss
     * closes at once instead of starting another animation.
     */
    private var exiting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // A transparent window background lets the layout draw its own background and shape.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A ratio of 0.8 on a screen 1080 px wide gives 864 px, and the height follows the
        // content.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        initView()
    }

    override fun onStart() {
        super.onStart()
        getEnterAnim()?.run {
            setTarget(window?.decorView)
            start()
        }
    }

    override fun dismiss() {
        // The dialog closes without animation when it isn't showing, when no exit animator is
        // given, or when an exit is already running.
        val anim = if (isShowing && !exiting) getExitAnim() else null
        if (anim == null) {
            super.dismiss()
            return
        }
        exiting = true
        // The animator targets the decor view, the same view the enter animator ran on.
        anim.setTarget(window?.decorView)
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                exiting = false
                super@BaseDialog.dismiss()
            }
        })
        anim.start()
    }
}
