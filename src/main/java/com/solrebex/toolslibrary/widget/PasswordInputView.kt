/*
 * A numeric EditText capped at six characters. A TextWatcher checks the length after every edit
 * and passes the full text to the one registered listener.
 */
package com.solrebex.toolslibrary.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A field for a 6-digit code; the listener gets the code once the sixth digit is typed.
 */
class PasswordInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private var listener: InputListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // Set after the superclass has read the layout attributes, so it replaces any length limit
        // given there.
        filters = arrayOf(InputFilter.LengthFilter(CODE_LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Fires whenever an edit leaves exactly six characters. Deleting a digit and
                // typing it again reports the code a second time.
                if (s.length == CODE_LENGTH) {
                    listener?.onInputCompleted(s.toString())
                }
            }
        })
    }

    fun setInputListener(listener: InputListener) {
        this.listener = listener
    }

    interface InputListener {
        fun onInputCompleted(text: String)
    }

    companion object {
        private const val CODE_LENGTH = 6
    }
}
