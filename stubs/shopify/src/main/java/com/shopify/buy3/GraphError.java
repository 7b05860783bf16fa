// Stand-in for the Shopify Buy SDK, which cannot be had here: a failed call (network or API error).
package com.shopify.buy3;

import org.jetbrains.annotations.NotNull;

public class GraphError extends Exception {
    public GraphError(String message, Throwable cause) { super(message, cause); }

    @NotNull @Override public String getMessage() { return String.valueOf(super.getMessage()); }

    /** The shop could not be reached or the connection broke. */
    public static class NetworkError extends GraphError {
        public NetworkError(String message, Throwable cause) { super(message, cause); }
    }

    public static class HttpError extends GraphError {
        public HttpError(String message) { super(message, null); }
    }

    public static class ParseError extends GraphError {
        public ParseError(String message, Throwable cause) { super(message, cause); }
    }

    public static class CallCanceledError extends GraphError {
        public CallCanceledError() { super("Call canceled", null); }
    }
}
