/*
 * Sets up a test screen whose two buttons get listeners with empty bodies; its data step parses a
 * fixed HTML fragment with Jsoup and prints the text to standard output.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_test.*
import org.jsoup.Jsoup

class TestActivity : BaseActivity() {
    companion object {}

    override fun getLayoutId(): Int {
        return R.layout.activity_test
    }

    override fun initView() {
        mBtnNight.setOnClickListener(NightClickListener)
        mBtnWhite.setOnClickListener(WhiteClickListener)
    }

    override fun initData() {
        var html =
            "<p><span style=\"font-size: 12pt;\">纯投资性房产&nbsp; 温德姆酒店代管经营（包租15年，前五年收益7%/年） 5ECO理念设计（国际品牌精装修，拎 包入住） 年增值率8-12%</span></p ><p><span style=\"font-size: 12pt;\"><strong>普吉岛 全球经济总额最高 旅游人数最多的海岛</strong></span></p ><p>< img src=\"caifu/crm/oversea/20191227094525.jpg\" alt=\"\" width=\"1920\" height=\"1003\" /></p >"


        // parseBodyFragment wraps the fragment in a full document, so children() holds the single
        // html element. The loop therefore prints all of the fragment's text on one line, with
        // entities such as &nbsp; decoded.
        var doc = Jsoup.parseBodyFragment(html);
        var elements = doc.children();
        for (element in elements) {
            println(element.text())
        }
    }

    private object NightClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }

    }


    private object WhiteClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }

    }
}
