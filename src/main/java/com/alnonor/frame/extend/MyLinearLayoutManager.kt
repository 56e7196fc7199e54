package com.alnonor.frame.extend

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * The list layout manager that initLinearLayoutManager gives every list.
 */
class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context)
