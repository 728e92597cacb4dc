/*
 * Result callback: onSuccess carries nothing, while onError receives the failing Throwable.
 */
package cn.elnedex.app.interfaces

interface ICallCheckCallback {
    fun onSuccess()//成功
    fun onError(exception: Throwable)//失败
}
