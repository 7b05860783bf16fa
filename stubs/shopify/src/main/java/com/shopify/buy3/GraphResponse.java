// Stand-in for the Shopify Buy SDK, which cannot be had here: the data of an answered call.
package com.shopify.buy3;

public final class GraphResponse<T> {
    private final T data;

    GraphResponse(T data) { this.data = data; }

    public T getData() { return data; }
}
