package com.lordetor.vpn.net;

/**
 * Answer of every API call, {"Code", "Message", "Body"}; Code 100000 is the one success code.
 */
public class BaseModel<T> {
    private static final int SUCCESS = 100000;

    /**
     * The field names must match the answer's keys "Body", "Code" and "Message".
     */
    public T Body;
    private int Code;
    private String Message;

    public T getBody() {
        return Body;
    }

    public int getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }

    /**
     * A Code missing from the answer stays 0 and counts as failure.
     */
    public boolean isSuccess() {
        return Code == SUCCESS;
    }
}
