/*
 * A generic wrapper for server replies, filled by Gson from fields named after the JSON keys.
 */
package cn.zendelio.pcyn.entity;

/**
 * The server's reply: Data and Msg; CheckUpdate wraps them one level deeper, in d.
 */
public class BaseEntity<T> {
    private T Data;
    private String Msg;
    private BaseEntity<T> d;

    public T getData() {
        return Data;
    }

    public String getMsg() {
        return Msg;
    }

    public BaseEntity<T> getD() {
        return d;
    }
}
