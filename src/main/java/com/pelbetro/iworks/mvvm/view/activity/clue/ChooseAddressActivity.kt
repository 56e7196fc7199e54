/*
 * Supplies a layout for BaseActivity to show; its view and data setup hooks do nothing.
 */
package com.pelbetro.iworks.mvvm.view.activity.clue

import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity

class ChooseAddressActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_clue_choose_address

    override fun initView() {

    }

    override fun initData() {

    }

    companion object
}
