package com.pelbetro.iworks.mvvm.viewmodel.base

import com.alnonor.frame.mvvm.model.BaseModel
import java.lang.reflect.ParameterizedType

open class BaseViewModel<T : BaseModel> : com.alnonor.frame.mvvm.viewmodel.BaseViewModel() {
    /**
     * Lazy so the reflective lookup runs only on first use, once the subclass is fully
     * constructed. The model class must have a public no-argument constructor, and the subclass
     * must extend this class directly with a concrete type argument, or the cast or newInstance
     * fails.
     */
    protected val model: T by lazy {
        // the model class is the first type argument given by the subclass
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

        (type as Class<T>).newInstance()
    }
}
