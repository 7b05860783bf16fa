// Stand-in for the Shopify Buy SDK, which cannot be had here: the data of an answered call.
package com.shopify.buy3;

import com.shopify.graphql.support.Error;

import java.util.Collections;
import java.util.List;

public final class GraphResponse<T> {
    private final T data;
    /**
     * Always empty here, since body errors become a Failure; the real SDK fills this.
     */
    private final List<Error> errors = Collections.emptyList();

    GraphResponse(T data) { this.data = data; }

    public T getData() { return data; }

    public List<Error> getErrors() { return errors; }

    public boolean getHasErrors() { return !errors.isEmpty(); }
}
