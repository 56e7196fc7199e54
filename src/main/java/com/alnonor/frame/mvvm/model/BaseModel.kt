package com.alnonor.frame.mvvm.model

/**
 * The data side of a ViewModel: each app model (the request classes under mvvm/api) extends it
 * and is created by the app BaseViewModel through its public no-argument constructor.
 */
abstract class BaseModel
