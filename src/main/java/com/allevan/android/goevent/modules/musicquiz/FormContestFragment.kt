package com.allevan.android.goevent.modules.musicquiz

import com.allevan.android.goevent.modules.form.FormFragment

import java.util.Locale

/**
 * The contest form, opened from the quiz's final score: the form page gets the score, the best
 * score and the game's type (ARGS_SCORE, ARGS_BEST_SCORE, TYPE) in its fields of those ids.
 */
class FormContestFragment : FormFragment() {

    override var javaScriptFunctions: String? = ""
        get() = arguments?.let {
            String.format(Locale.US,
                    """
                    javascript:(function() {
                            var fields = {'score': '%d', 'best_score': '%d', 'type': '%s'};
                            for (var id in fields) {
                                var field = document.getElementById(id);
                                if (field) field.value = fields[id];
                            }
                        })();
                """,
                    it.getInt(ARGS_SCORE),
                    it.getInt(ARGS_BEST_SCORE),
                    it.getString(ARGS_TYPE, "").replace("\\", "\\\\").replace("'", "\\'"))
        } ?: ""

    companion object {
        const val ARGS_SCORE = "com.allevan.android.goevent.fragment.ARGS_SCORE"
        const val ARGS_BEST_SCORE = "com.allevan.android.goevent.fragment.ARGS_BEST_SCORE"
        const val ARGS_TYPE = "com.allevan.android.goevent.fragment.TYPE"
    }
}
