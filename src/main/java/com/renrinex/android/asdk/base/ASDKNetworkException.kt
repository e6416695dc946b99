/*
 * Network failure that carries the called method, return code and HTTP status, and folds all five
 * values into the exception message.
 */
package com.renrinex.android.asdk.base

class ASDKNetworkException(
    val method: String,
    val retCode: Int,
    private val errMsg: String,
    private val httpCode: Int,
    private val httpMessage: String,
    cause: Throwable?
) : ASDKException("NetworkError: method='$method', retcode=$retCode, errmsg='$errMsg', httpCode=$httpCode, httpMessage='$httpMessage'", cause) {

    companion object ErrorFactory {

        /**
         * For a failure at the HTTP level, retcode is set to -1 and errmsg is left empty.
         */
        fun createWithHttpMessage(method: String, httpCode: Int, httpMessage: String): ASDKNetworkException
                = ASDKNetworkException(method, -1, "", httpCode, httpMessage, null)

        /**
         * For an error the server reports over a successful transport, httpCode is fixed at 200
         * and httpMessage is left empty.
         */
        fun createWithErrmsg(method: String, retCode: Int, errMsg: String): ASDKNetworkException
                = ASDKNetworkException(method, retCode, errMsg, 200, "", null)
    }

    /**
     * Shows the same fields as the message, but without the "NetworkError: " prefix and wrapped in
     * the class name.
     */
    override fun toString(): String =
        "ASDKNetworkException(method='$method', retcode=$retCode, errmsg='$errMsg', httpCode=$httpCode, httpMessage='$httpMessage')"


}
