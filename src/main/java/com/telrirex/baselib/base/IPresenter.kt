/*
 * Presenter contract tied to an IBaseView subtype: attach, detach, cleanDisposed.
 */
package com.telrirex.baselib.base

interface IPresenter<V:IBaseView>{
    fun attachView(mRootView:V)
    fun detachView()
    fun cleanDisposed()
}
