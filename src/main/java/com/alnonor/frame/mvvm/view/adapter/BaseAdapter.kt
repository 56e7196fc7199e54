package com.alnonor.frame.mvvm.view.adapter

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.toActivity

/**
 * RecyclerView 基类适配器
 */
abstract class BaseAdapter<T>(protected val context: Context, data: List<T>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Most adapters hand in a List; the list is the caller's own (ArrayList), so the edit methods below change it in place.
    private val data: MutableList<T>? = data as MutableList<T>?
    protected val mActivity: AppCompatActivity by lazy { toActivity<AppCompatActivity>(context)!! }

    init {
        // Item ids are positions (see getItemId), so an item's id changes when rows before it are
        // inserted or removed.
        setHasStableIds(true)
    }

    /**
     * 获取数据
     * @param index 索引
     * @return 数据
     */
    fun getItem(index: Int): T? {
        // Returns null for an index out of range and when the list is null.
        return if (index < 0 || index > itemCount - 1) {
            null
        } else data?.get(index)
    }

    /**
     * 插入对象
     * @param index 索引
     * @param d 数据
     */
    fun insert(index: Int, d: T) {
        insertAll(index, listOf(d))
    }

    /**
     * 插入多个对象
     * @param index 索引
     * @param d 数据组
     */
    fun insertAll(index: Int, d: List<T>) {
        if (data != null) {
            var tempIndex = index
            // Any index outside the list appends to the end; for example, with size 3, index 7 or
            // -1 becomes 3.
            if (index < 0 || index > data.lastIndex) {
                tempIndex = data.lastIndex + 1
            }
            data.addAll(tempIndex, d)
            notifyItemRangeInserted(tempIndex, d.size)
            // Rows after the insert point have shifted, so they are rebound to refresh
            // position-dependent content.
            if (itemCount - tempIndex > 0) {
                notifyItemRangeChanged(tempIndex, data.size - tempIndex)
            }
        }
    }

    /**
     * 添加数据
     * @param d 数据
     */
    fun add(d: T) {
        insert(-1, d)
    }

    /**
     * 移除对象
     * @param index 索引
     */
    fun removeItem(index: Int) {
        // Invalid indexes and a null or empty list are ignored without error.
        if (data != null && !data.isEmpty() && index >= 0 && index <= data.lastIndex) {
            data.removeAt(index)
            notifyItemRemoved(index)
            // Rebinds the rows that moved up after the removal.
            if (itemCount - index > 0) {
                notifyItemRangeChanged(index, data.size - index)
            }
        }
    }

    protected fun getDataSource(): List<T>? {
        return data
    }

    fun getItems(): List<T>? {
        return data
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
