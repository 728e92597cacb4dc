/*
 * Immutable user record; minutes and uid are integers while expire stays a string.
 */
package cn.elnedex.app.model

data class UserModel (val uid: Int, val name: String, val mobile: String, val pwd: String, val minutes: Int, val expire: String)
