/*
 * Pairs an HTTP status code with its parsed result; both are final and set once in the
 * constructor.
 */
package app.sdk.internal.net.request;

/** A response handed to HttpRequest.SuccessListener. */
public class ResponseWrapper<T> {
    public final int statusCode;
    public final T result;

    public ResponseWrapper(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
