/*
 * Callback with a single no-argument success hook and no error hook.
 */
package cn.elnedex.app.interfaces

interface IQiNiuTokenCallback {
    fun onSuccess()
}
