package cn.elnedex.app.interfaces

/**
 * Reads data in the background and hands the result to its caller's handler.
 */
interface IResolver {
    fun readData()
}
