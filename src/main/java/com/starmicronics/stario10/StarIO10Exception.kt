/*
 * Base error for the library. It carries an error code that starts as None and can be changed only
 * inside its module.
 */
package com.starmicronics.stario10

/**
 * Base exception for StarIO10.
 *
 */
open class StarIO10Exception : RuntimeException {
    var errorCode = StarIO10ErrorCode.None
        internal set

    constructor(message:String) : super(message)

    constructor(message:String, errorCode: StarIO10ErrorCode) : this (message) {
        this.errorCode = errorCode
    }
}
