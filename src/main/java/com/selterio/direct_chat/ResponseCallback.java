/*
 * Single-method callback through which PostTask delivers a non-null response.
 */
package com.selterio.direct_chat;

public interface ResponseCallback<T> {
    void onResponse(T response);
}
