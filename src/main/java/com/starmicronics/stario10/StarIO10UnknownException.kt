package com.starmicronics.stario10

/**
 * Exception that notify the unknown error happened.
 *
 */
class StarIO10UnknownException : StarIO10Exception {
    constructor(message:String) : super(message)

    /**
     * Sets errorCode after delegating; the one-argument form leaves it None.
     */
    constructor(message:String, errorCode: StarIO10ErrorCode) : this (message) {
        this.errorCode = errorCode
    }
}
