/*
 * Pairs an integer status with a string code, both immutable.
 */
package com.pelbetro.iworks.model

class StatusCode(val status: Int, val code: String)
