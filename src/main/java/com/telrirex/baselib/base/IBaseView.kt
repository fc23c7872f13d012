/*
 * Screen contract: showing and dismissing loading with optional text, plus killMyself.
 */
package com.telrirex.baselib.base

interface IBaseView {
    fun showLoading(content:String?=null)
    fun dismissLoading()
    fun killMyself()
}
