package com.pelbetro.iworks.mvvm.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.pelbetro.iworks.R

/**
 * Description:等待框 dialog, shown while a request runs
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }
}
