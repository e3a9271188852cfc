/*
 * Fills an onboarding step's body with a centered intro text, up to two bulleted lines and a
 * centered closing text, and supplies the button labels. All strings come from GOTextManager by
 * numeric id, and all text is coloured with the config's onboarding_main_color. setUpInitialView
 * builds these views after the base class sets up its own. BulletMarginSpan indents each bullet
 * and draws a mark character in the margin.
 */
package com.allevan.android.goevent.modules.base.onboarding

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView

class FansLivenationOnboardingStepView(parentFragment: OnboardingStepFragment) :
    OnboardingStepView(parentFragment) {

    /**
     * Both managers are nullable and every use goes through ?., so without one the texts become
     * null and the colour falls back to 0, which is transparent.
     */
    private var colorManager: GOColorManager? = null
    private var textManager: GOTextManager? = null

    init {
        colorManager = GOColorManager.from(parentFragment.context)
        textManager = GOTextManager.from(parentFragment.context)
    }

    override fun getNegativeButtonText(): String? = textManager?.getString(501714)

    override fun getPositiveButtonImage(): String? = null

    override fun getPositiveButtonText(): String? = textManager?.getString(501713)

    override fun setUpInitialView() {
        super.setUpInitialView()

        getTitleTextView().text = textManager?.getString(501708)

        // Clearing first means a repeated call rebuilds the body instead of stacking extra views.
        getBodyContainerLayout().removeAllViews()

        // This converts dp to pixels: at density 2.0 it gives 40 px, and bulletMargin gives 20 px.
        val margin: Int = (20 * resources.displayMetrics.density).toInt()

        val bulletMargin: Int = (10 * resources.displayMetrics.density).toInt()

        // This single LayoutParams object is given to every view, so the bottom margin set on it
        // holds for all of them, the closing text included.
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val textView = AppCompatTextView(context).apply {
            lp.setMargins(0, 0, 0, bulletMargin)
            layoutParams = lp
            gravity = Gravity.CENTER_HORIZONTAL
            val text = textManager?.getString(501709)
            setText("${text}\n")
            setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
            // getDimension returns pixels and setTextSize(Float) takes sp, so dividing by density
            // converts back; 28 px at density 2.0 becomes 14.
            resources.getDimension(R.dimen.text_small).also { size ->
                setTextSize(size / resources.displayMetrics.density)
            }

            getBodyContainerLayout().addView(this)
        }

        val bulletList = mutableListOf<String?>()
        bulletList.add(textManager?.getString(501710))
        bulletList.add(textManager?.getString(501711))
        bulletList.forEach{
            // Null or blank strings are skipped, which also keeps the span range 0..1 below inside
            // the text.
            if(!it.isNullOrBlank()){
                val bullet = AppCompatTextView(context).apply {
                    lp.setMargins(0, 0, 0, bulletMargin)
                    layoutParams = lp
                    gravity = Gravity.START
                    setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
                    resources.getDimension(R.dimen.text_small).also { size ->
                        setTextSize(size / resources.displayMetrics.density)
                    }
                    val bulletSpan = SpannableString(it)
                    bulletSpan.setSpan(BulletMarginSpan(margin), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    text = bulletSpan

                    getBodyContainerLayout().addView(this)
                }
            }
        }

        val textViewN = AppCompatTextView(context).apply {
            layoutParams = lp
            gravity = Gravity.CENTER_HORIZONTAL
            setText("\n${textManager?.getString(501712)}")
            setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
            resources.getDimension(R.dimen.text_small).also { size ->
                setTextSize(size / resources.displayMetrics.density)
            }

            getBodyContainerLayout().addView(this)
        }
    }

    //<editor-fold desc="Nested">

    private inner class BulletMarginSpan constructor(private val margin: Int)  : LeadingMarginSpan {

        /**
         * Giving the first line and wrapped lines the same indent keeps the whole bullet aligned.
         */
        override fun getLeadingMargin(first: Boolean): Int {
            return margin
        }

        override fun drawLeadingMargin(
            c: Canvas,
            p: Paint,
            x: Int,
            dir: Int,
            top: Int,
            baseline: Int,
            bottom: Int,
            text: CharSequence,
            start: Int,
            end: Int,
            first: Boolean,
            layout: Layout
        ) {
            // start is the first offset of the line being drawn, so only the line where the span
            // begins gets the mark; wrapped lines are indented without one.
            if ((text as Spanned).getSpanStart(this) == start) {
                // The Paint is shared with the text drawing, so its style is restored after the
                // mark is drawn.
                val style: Paint.Style = p.style
                p.style = Paint.Style.FILL
                c.drawText(
                    0x3009.toChar().toString() + "",
                    0f,
                    bottom - p.descent().toFloat(),
                    p
                )
                p.style = style
            }
        }

    }

    //</editor-fold>

    companion object
}
