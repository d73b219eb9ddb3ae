// Stands in for the accessors the kotlinx.android.synthetic plugin generates for
// res/layout/photo_browse_fragment.xml (one extension property per view id the home fragment uses).
package kotlinx.android.synthetic.main.photo_browse_fragment

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.tj.scan.cuteclaw.R

val Fragment.rl_home_title: RelativeLayout get() = requireView().findViewById(R.id.rl_home_title)
val Fragment.tv_app_name: TextView get() = requireView().findViewById(R.id.tv_app_name)
val Fragment.iv_setting: ImageView get() = requireView().findViewById(R.id.iv_setting)
val Fragment.ll_home_ptsz: LinearLayout get() = requireView().findViewById(R.id.ll_home_ptsz)
val Fragment.iv_dbsb: ImageView get() = requireView().findViewById(R.id.iv_dbsb)
val Fragment.tv_sjfx: TextView get() = requireView().findViewById(R.id.tv_sjfx)
val Fragment.tv_tjsy: TextView get() = requireView().findViewById(R.id.tv_tjsy)
val Fragment.tv_gszh: TextView get() = requireView().findViewById(R.id.tv_gszh)
val Fragment.cl_txlshf: ConstraintLayout get() = requireView().findViewById(R.id.cl_txlshf)
val Fragment.cl_tpcfbl: ConstraintLayout get() = requireView().findViewById(R.id.cl_tpcfbl)
