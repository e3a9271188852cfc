/*
 * Builds the Facebook onboarding body as one text view per entry in featureTexts. Each non-blank
 * entry gets a leading margin with a chevron drawn at the start of its first line.
 * setUpInitialView empties the body container that the base setup left, then adds the rows in list
 * order. Each row is styled from the color and text managers. Entries must be in featureTexts
 * before setUpInitialView runs, because the rows are only built there.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.FacebookOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment

class FacebookOnboardingStepView(parentFragment: OnboardingStepFragment) : OnboardingStepView(parentFragment) {

    private val textManager = GOTextManager.from(context)
    private val colorManager = GOColorManager.from(context)

    override fun getPositiveButtonText(): String? = textManager?.getString(108003)

    override fun getPositiveButtonImage(): String? {return null}

    override fun getNegativeButtonText(): String? {return textManager?.getString(108004)}

    val featureTexts = ArrayList<String>()

    companion object {
        val TAG: String = FacebookOnboardingStepFragment::class.java.simpleName
    }
    override fun setUpInitialView() {
        super.setUpInitialView()
        // Clearing first means each call leaves exactly one row per feature text and never adds to
        // rows from an earlier setup.
        bodyContainerLayout.removeAllViews()

        // Both values turn density-independent units into pixels: at density 2.0 the chevron
        // margin is 40 px and the gap below each row is 20 px.
        val padding = 20 * resources.displayMetrics.density
        val bottomMargin = 10 * resources.displayMetrics.density
        for (text in featureTexts) {
            val textView = View.inflate(context, R.layout.gctextview, null) as AppCompatTextView
            val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            lp.setMargins(0, 0, 0, bottomMargin.toInt())
            textView.layoutParams = lp
            textView.gravity = Gravity.START

            // Blank entries get no span and keep the layout's default text, but they are still
            // added below as a row with a margin.
            if (!text.isNullOrBlank()) {
                val ss = SpannableString(text)
                val span = ChevronMarginSpan(padding.toInt())
                // The span covers only the first character, but a leading margin applies to the
                // whole paragraph, so wrapped lines are indented too.
                ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                textView.text = ss
            }
            // If colorManager is null or has no value, this falls back to 0, which is a fully
            // transparent ARGB color.
            val textColor = colorManager?.getColor("onboarding_main_color") ?: 0
            textView.setTextColor(textColor)
            val textSize = textView.resources.getDimension(R.dimen.text_small)
            // getDimension returns pixels and the textSize setter takes scaled units, so this
            // divides by density: 42 px at density 3.0 becomes 14.
            textView.textSize = textSize / textView.resources.displayMetrics.density
            bodyContainerLayout.addView(textView)
        }
    }

    /**
     * A leading margin of a fixed width in pixels that draws a chevron inside the margin.
     */
    private class ChevronMarginSpan(private val margin: Int) : LeadingMarginSpan {

        override fun getLeadingMargin(first: Boolean): Int {
            return margin
        }

        override fun drawLeadingMargin(c: Canvas,
                                       p: Paint,
                                       x: Int,
                                       dir: Int, top: Int,
                                       baseline: Int,
                                       bottom: Int,
                                       text: CharSequence, start: Int,
                                       end: Int,
                                       first: Boolean,
                                       layout: Layout) {
            val spanStart = (text as Spanned).getSpanStart(this)
            // Android calls this for every line the span touches, so this check limits the chevron
            // to the line where the span starts.
            if (spanStart == start) {
                // The Paint is shared with the text drawing, so its style is saved and restored
                // around the chevron draw.
                val style = p.style
                p.style = Paint.Style.FILL
                // For right-to-left text (dir < 0), x is the right edge, so the glyph is shifted
                // left by its own width. Subtracting the descent from bottom places it on the
                // line's baseline.
                c.drawText("〉", if (dir < 0) x - p.measureText("〉") else x.toFloat(), bottom - p.descent(), p)
                p.style = style
            }
        }
    }
}
