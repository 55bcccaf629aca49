package com.landaRen.support.http;

/**
 * The envelope of every server answer: retcode 0 and data, or a non-zero retcode and a message.
 */
public class BaseResponse<T> {
    public int retcode;
    public String message;
    public T data;
}
