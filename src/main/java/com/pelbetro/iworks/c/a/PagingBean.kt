/*
 * Holds a page number and page size, both nullable and defaulting to zero.
 */
package com.pelbetro.iworks.c.a

class PagingBean(val pageNo: Int? = 0, val pageSize: Int? = 0)
