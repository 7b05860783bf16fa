// Stand-in for the Shopify Buy SDK, which cannot be had here: an error of a GraphQL answer.
package com.shopify.graphql.support;

public final class Error {
    private String message;

    public String message() { return message; }

    @Override public String toString() { return message; }
}
