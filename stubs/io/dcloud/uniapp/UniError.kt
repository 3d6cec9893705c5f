/* Stand-in for the uni-app runtime (io.dcloud, not served): the error shape of uni's API. */
package io.dcloud.uniapp

interface IUniError {
    var errSubject: String
    var errCode: Number
    var errMsg: String
}

open class UniError : IUniError {
    override var errSubject: String = ""
    override var errCode: Number = 0
    override var errMsg: String = ""

    override fun toString(): String = "{errSubject: $errSubject, errCode: $errCode, errMsg: $errMsg}"
}
