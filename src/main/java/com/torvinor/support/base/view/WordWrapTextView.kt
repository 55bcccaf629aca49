package com.torvinor.support.base.view

import android.content.Context
import android.os.Build
import android.text.Layout
import android.widget.TextView

/**
 * A TextView that wraps its lines greedily, without hyphenating, so that notices of any language
 * fill their lines evenly.
 */
class WordWrapTextView(context: Context) : TextView(context) {
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            breakStrategy = Layout.BREAK_STRATEGY_SIMPLE
            hyphenationFrequency = Layout.HYPHENATION_FREQUENCY_NONE
        }
    }
}
