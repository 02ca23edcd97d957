package com.selterio.direct_chat;

public interface ResponseCallback<String> {
    void onResponse(String string);
}
