package com.draletro.robotproject.event;

/**
 * An EventBus message: what happened (even) and, where it needs one, its subject (mess), e.g. a device id.
 */
public class PayEven {
    private String even;
    private String mess;

    /**
     * With this constructor mess stays null, so readers of getMess must allow for null.
     */
    public PayEven(String even) {
        this.even = even;
    }

    public PayEven(String even, String mess) {
        this.even = even;
        this.mess = mess;
    }

    public String getEven() {
        return even;
    }

    public String getMess() {
        return mess;
    }
}
