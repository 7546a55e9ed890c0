/*
 * Holds the reply's code, message and data, each kept as a plain string.
 */
package com.draletro.robotproject.model;

/**
 * The game server's plain answer (app/common/setDevice).
 */
public class CommonM {
    private String code;
    private String message;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
