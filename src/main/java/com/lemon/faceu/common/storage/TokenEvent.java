package com.lemon.faceu.common.storage;

import com.lemon.faceu.sdk.event.BaseEvent;

/**
 * Tells that the login token changed; an empty token means the user was signed out.
 */
public class TokenEvent extends BaseEvent {

    private String token;

    public TokenEvent() {
        // Every TokenEvent carries this same id, whatever its token.
        id = "TokenEvent";
    }

    public void setToken(String token) {
        this.token = token;
    }
}
