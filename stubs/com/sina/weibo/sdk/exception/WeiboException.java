/* Stand-in for the Weibo SDK's WeiboException (com.sina.weibo.sdk.exception): not a copy; the error the
   stand-in SDK reports. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
