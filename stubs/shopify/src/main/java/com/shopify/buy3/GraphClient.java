// Stand-in for the Shopify Buy SDK, which cannot be had here: the client of a shop's Storefront API.
package com.shopify.buy3;

public final class GraphClient {
    final String shopDomain, accessToken;

    private GraphClient(Builder b) {
        shopDomain = b.shopDomain;
        accessToken = b.accessToken;
    }

    /**
     * The context is ignored in this stub, while the SDK's builder uses it.
     */
    public static Builder builder(Object context) { return new Builder(); }

    public GraphCall<Storefront.Mutation> mutateGraph(Storefront.MutationQuery query) { return new GraphCall<>(this, query.request, Storefront.Mutation.class); }

    public GraphCall<Storefront.QueryRoot> queryGraph(Storefront.QueryRootQuery query) { return new GraphCall<>(this, query.request, Storefront.QueryRoot.class); }

    public static final class Builder {
        private String shopDomain, accessToken;

        public Builder shopDomain(String shopDomain) { this.shopDomain = shopDomain; return this; }

        public Builder accessToken(String accessToken) { this.accessToken = accessToken; return this; }

        public GraphClient build() { return new GraphClient(this); }
    }
}
