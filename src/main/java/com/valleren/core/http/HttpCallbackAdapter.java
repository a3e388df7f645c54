/*
 * An abstract base for callbacks that adds nothing to HttpCallback's defaults.
 */
package com.valleren.core.http;

public abstract class HttpCallbackAdapter implements HttpCallback {
}
