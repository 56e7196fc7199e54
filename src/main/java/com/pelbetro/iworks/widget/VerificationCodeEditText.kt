/*
 * Text field that takes over the context-menu paste action: it passes the clipboard's text to a
 * registered listener instead of inserting it, and reports the action as handled.
 */
package com.pelbetro.iworks.widget

import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

//监听EditText的粘贴事件
class VerificationCodeEditText @JvmOverloads constructor(context: Context?, attrs: AttributeSet?): EditText(context, attrs){
    private var onPasteListener: ((CharSequence) -> Unit)? = null

    override fun onTextContextMenuItem(id: Int): Boolean{
        when(id){
            android.R.id.paste -> {
                val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                onPasteListener?.invoke(clipboardManager.text)
                // Returning true without calling super means nothing is inserted, even when no
                // listener is set.
                return true
            }
            else -> return super.onTextContextMenuItem(id)
        }
    }

    fun setOnPasteListener(listener: (CharSequence) -> Unit){
        onPasteListener = listener
    }
}
