// Stand-in for the Shopify Buy SDK, which cannot be had here: a failed call (network or API error).
package com.shopify.buy3;

public class GraphError extends Exception {
    public GraphError(String message, Throwable cause) { super(message, cause); }
}
