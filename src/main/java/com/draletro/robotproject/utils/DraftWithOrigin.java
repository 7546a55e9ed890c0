/*
 * Extends the library's RFC 6455 draft so every client handshake carries a fixed Origin header.
 */
package com.draletro.robotproject.utils;

import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshakeBuilder;

/**
 * The RFC 6455 draft, sending the given Origin header with the client's opening handshake.
 */
public class DraftWithOrigin extends Draft_6455 {
    private final String originUrl;

    public DraftWithOrigin(String originUrl) {
        this.originUrl = originUrl;
    }

    @Override
    public Draft copyInstance() {
        return new DraftWithOrigin(originUrl);
    }

    @Override
    public ClientHandshakeBuilder postProcessHandshakeRequestAsClient(ClientHandshakeBuilder request) {
        // The parent adds its handshake headers first. Setting Origin afterwards replaces any
        // value already stored under that name.
        super.postProcessHandshakeRequestAsClient(request);
        request.put("Origin", originUrl);
        return request;
    }
}
