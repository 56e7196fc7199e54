package com.pelbetro.iworks.mvvm.view.adapter.online_classroom

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.extend.DimensionUtils.toActivity
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.online_classroom.BannerBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.online_classroom.ClassesDetailActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import com.joooonho.SelectableRoundedImageView

/**
 * 线上课堂-首页-轮播图适配器. The pager runs round: the page count is a large multiple of the banners
 * and a page shows banner position % size (OnlineClassRoomActivity starts at size * 1000). A banner
 * with isClick true opens its course.
 */
class BannerAdapter(private val context: Context, private val data: List<BannerBean>) : PagerAdapter() {

    /**
     * With one banner or none the pager does not wrap. With no banners the count is 0, so
     * instantiateItem never divides by zero.
     */
    override fun getCount(): Int = if (data.size > 1) Int.MAX_VALUE else data.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The modulo maps any page to a banner: with 3 banners, page 3001 shows banner 1.
        val bean = data[position % data.size]
        val view = inflate3(context, R.layout.listitem_online_classroom_banner, container, false)!!
        // The same image stands in while loading, on error, and when the URL is null.
        Glide.with(context).setDefaultRequestOptions(RequestOptions().apply {
            placeholder(R.drawable.bg_default_image)
            error(R.drawable.bg_default_image)
            fallback(R.drawable.bg_default_image)
        }).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(bean.imageUrl))).into(view.findViewById<SelectableRoundedImageView>(R.id.mIvImage))
        view.setOnClickListener {
            if (bean.isClick == true) {
                // The context must resolve to an AppCompatActivity; otherwise the !! throws on
                // tap.
                ClassesDetailActivity.start(toActivity<AppCompatActivity>(context)!!, bean.classId)
            }
        }
        // The view itself is returned as the page key, which is what isViewFromObject compares
        // against.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
