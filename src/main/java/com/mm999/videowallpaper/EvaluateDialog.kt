/*
 * Presents a five-star rating dialog whose star flags start all filled. Star taps rewrite the
 * flags and icons. Submitting runs method only when every star is filled; otherwise it closes and
 * opens EvaluateHintDialog. One listener, the dialog itself, handles the close button, the five
 * stars and the submit card, dispatching by view id.
 */
package com.mm999.videowallpaper

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.cardview.widget.CardView

class EvaluateDialog(context: Context, val method: () -> Unit) :
    Dialog(context, R.style.MyDialogStyle), View.OnClickListener {
    //各个星星的选中状态实时变动用
    private var star1 = true
    private var star2 = true
    private var star3 = true
    private var star4 = true
    private var star5 = true

    init {
        window?.setContentView(R.layout.dialog_evaluate)
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        window?.setGravity(Gravity.CENTER)
        //点击外部禁止取消
        setCanceledOnTouchOutside(false)

        // Routes all seven views to onClick; setClickListener skips any view that comes back null.
        setClickListener(
            this,
            findViewById<ImageView>(R.id.ivClose),
            findViewById<ImageView>(R.id.ivStar1),
            findViewById<ImageView>(R.id.ivStar2),
            findViewById<ImageView>(R.id.ivStar3),
            findViewById<ImageView>(R.id.ivStar4),
            findViewById<ImageView>(R.id.ivStar5),
            findViewById<CardView>(R.id.cvSubmit)
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> {
                dismiss()
            }
            R.id.ivStar1 -> {
                setStar(1)
            }
            R.id.ivStar2 -> {
                setStar(2)
            }
            R.id.ivStar3 -> {
                setStar(3)
            }
            R.id.ivStar4 -> {
                setStar(4)
            }
            R.id.ivStar5 -> {
                setStar(5)
            }
            R.id.cvSubmit -> {
                // Because all flags start true, submitting without touching any star counts as a
                // five-star rating.
                if (star1 && star2 && star3 && star4 && star5) {
                    method.invoke()
                    dismiss()
                } else {
                    // The rating dialog closes before the hint opens, so the hint replaces it
                    // rather than stacking on top.
                    dismiss()
                    EvaluateHintDialog(context).show()
                }
            }
            else -> {}
        }
    }

    /**
     * Fills stars 1 through what and clears the rest. For example, what=3 leaves star1-3 true and
     * star4-5 false, so a later submit shows the hint. Values outside 1..5 change no flag but
     * still redraw the icons.
     */
    private fun setStar(what: Int) {
        when (what) {
            1 -> {
                star1 = true
                star2 = false
                star3 = false
                star4 = false
                star5 = false
            }
            2 -> {
                star1 = true
                star2 = true
                star3 = false
                star4 = false
                star5 = false
            }
            3 -> {
                star1 = true
                star2 = true
                star3 = true
                star4 = false
                star5 = false
            }
            4 -> {
                star1 = true
                star2 = true
                star3 = true
                star4 = true
                star5 = false
            }
            5 -> {
                star1 = true
                star2 = true
                star3 = true
                star4 = true
                star5 = true
            }
        }
        // Icons are redrawn from the flags on every call, so the view mirrors the stored state.
        findViewById<ImageView>(R.id.ivStar1).setImageResource(if (star1) R.mipmap.star_filled else R.mipmap.star_line)
        findViewById<ImageView>(R.id.ivStar2).setImageResource(if (star2) R.mipmap.star_filled else R.mipmap.star_line)
        findViewById<ImageView>(R.id.ivStar3).setImageResource(if (star3) R.mipmap.star_filled else R.mipmap.star_line)
        findViewById<ImageView>(R.id.ivStar4).setImageResource(if (star4) R.mipmap.star_filled else R.mipmap.star_line)
        findViewById<ImageView>(R.id.ivStar5).setImageResource(if (star5) R.mipmap.star_filled else R.mipmap.star_line)
    }
}
