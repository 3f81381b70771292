/*
 * Checked exception for request failures, built from a message or from a cause.
 */
package cn.m4399.analy.http;

/**
 * 错误异常
 */
public class HttpException extends Exception {

    public HttpException(String exceptionMessage) {
        super(exceptionMessage);
    }

    public HttpException(Throwable reason) {
        super(reason);
    }
}
