package com.pelbetro.iworks.storage

/**
 * App-wide constants. The preference keys live in PreferenceKeys; Constants.PreferenceKeys is
 * that same object.
 */
object Constants {
    /**
     * An alias, not a copy: both names reach the one PreferenceKeys object, so a key changed there
     * changes here too.
     */
    val PreferenceKeys = com.pelbetro.iworks.storage.PreferenceKeys

    /** 个人账户首页“创建企业”提示是否显示 */
    const val createCompanyKey = "create_company_tip"

    /** 企业账户首页“进入企业”提示是否显示 */
    const val enterCompanyKey = "enter_company_tip"

    /** 客户搜索的最近关键字, a JSON array */
    fun getSearchCustomerRecordKey() = "search_customer_record"
}
