/*
 * Immutable pair of a token string and its expires value, both text.
 */
package cn.elnedex.app.model

data class TokenModel (val token: String, val expires: String)
