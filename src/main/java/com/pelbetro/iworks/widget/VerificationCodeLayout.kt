/*
 * Row of six single-character boxes for entering a six-digit code, with every box sharing this
 * layout's listeners. Gaining focus jumps to the first empty box, and a delete key press clears
 * the filled box nearest the end and focuses it. On each text change, a six-digit string is spread
 * across all boxes; otherwise focus moves to the next empty box. Once the last box holds text, or
 * a code is spread, the finish listener gets the joined code.
 */
package com.pelbetro.iworks.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.isEmpty
import com.pelbetro.iworks.R
import com.pelbetro.iworks.share.ShareHelper

class VerificationCodeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet): LinearLayout(context, attrs), TextWatcher, View.OnFocusChangeListener, View.OnKeyListener{
    /**
     * Lazy because the boxes exist only after init inflates the layout; list order is digit order.
     */
    private val mEditTexts by lazy {
        listOf<VerificationCodeEditText>(findViewById(R.id.mEtCode1),
                findViewById(R.id.mEtCode2),
                findViewById(R.id.mEtCode3),
                findViewById(R.id.mEtCode4),
                findViewById(R.id.mEtCode5),
                findViewById(R.id.mEtCode6))
    }
    /**
     * True while fillCodes writes the boxes, so onTextChanged ignores those writes instead of
     * re-entering.
     */
    private var autoFilling = false

    private var onFinishListener : ((String) ->Unit)? = null

    init {
        DimensionUtils.inflate3(context, R.layout.include_verification_code, this, true)
        bindListeners()
    }

    private fun bindListeners(){
        mEditTexts.forEach { editText->
            editText.addTextChangedListener(this)
            editText.setOnKeyListener(this)
            editText.onFocusChangeListener = this
            editText.setOnPasteListener {text->
                if(isSixDigitCode(text)){
                    fillCodes(text)
                }
            }
        }
    }

    private fun focusFirstEmpty(){
        mEditTexts.forEachIndexed{ index, editText->
            if(editText.getTextContent().isNullOrEmpty()){
                editText.requestFocus()
                ShareHelper.showSoftKeyboard(editText)
                // This return leaves focusFirstEmpty itself, so focus stops at the first empty
                // box; if all six are filled, the last box gets focus.
                return
            }else if(index == mEditTexts.size - 1){
                editText.requestFocus()
                ShareHelper.showSoftKeyboard(editText)
            }
        }
    }

    private fun focusPreviousOnDelete(){
        mEditTexts.reversed().forEachIndexed { index, editText ->
            if(!editText.getTextContent().isNullOrEmpty()){
                editText.setText(null)
                editText.requestFocus()
                ShareHelper.showSoftKeyboard(editText)
                return
            }else if(index == 0){
                editText.requestFocus()
                ShareHelper.showSoftKeyboard(editText)
            }
        }
    }

    fun clearAll(){
        mEditTexts.forEach { editText->
            editText.setText(null)
            editText.clearFocus()
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    fun getContent(): String{
        val content = StringBuffer()
        for(editText in mEditTexts){
            content.append(editText.getTextContent())
        }
        return content.toString()
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if(hasFocus){
            focusFirstEmpty()
        }
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN){
            focusPreviousOnDelete()
        }
        // Returning false leaves the key event unconsumed.
        return false
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if(autoFilling) return
        // Example: typing 7 into an empty third box is not a six-digit string, so focus moves to
        // the fourth box.
        if(mEditTexts.last().isEmpty() || mEditTexts.last().isFocused){
            if(isSixDigitCode(s)){
                fillCodes(s)
            }else{
                focusFirstEmpty()
                val lastEditText = mEditTexts.last()
                if (!lastEditText.getTextContent().isNullOrEmpty()) {
                    lastEditText.clearFocus()
                    ShareHelper.hideSoftKeyboard(lastEditText)
                    onFinishListener?.invoke(getContent())
                }
            }

        }
    }

    private fun fillCodes(content: CharSequence?){
        autoFilling = true
        clearAll()
        mEditTexts.forEachIndexed{ index ,edittext->
            edittext.setText(content.toString().toCharArray(), index, 1)
            edittext.clearFocus()
            ShareHelper.hideSoftKeyboard(edittext)
        }
        onFinishListener?.invoke(content.toString())
        autoFilling = false
    }

    private fun isSixDigitCode(s: CharSequence?): Boolean {
        // Null and empty text are rejected, then exactly six ASCII digits are required.
        if (s == null || s.length == 0) return false
        return s.matches(Regex("[0-9]*")) && s.length == 6
    }

    fun setOnFinishListener(listener: (String) -> Unit){
        onFinishListener = listener
    }

}
