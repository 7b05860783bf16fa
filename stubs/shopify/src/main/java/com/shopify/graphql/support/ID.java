// Stand-in for the Shopify Buy SDK, which cannot be had here: a node id of the Storefront API.
package com.shopify.graphql.support;

public final class ID {
    private final String id;

    public ID(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
