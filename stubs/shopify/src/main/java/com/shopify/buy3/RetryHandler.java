// Stand-in for the Shopify Buy SDK, which cannot be had here: how often and how late a call that
// could not reach the shop is sent again.
package com.shopify.buy3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.TimeUnit;

public final class RetryHandler {
    final long delayMillis;
    final float backoff;
    final int maxAttempts;

    private RetryHandler(long delayMillis, float backoff, int maxAttempts) {
        this.delayMillis = delayMillis;
        this.backoff = backoff;
        this.maxAttempts = maxAttempts;
    }

    public static <T> RetryHandler build(long delay, TimeUnit timeUnit, Function1<? super Builder<T>, Unit> configure) {
        Builder<T> builder = new Builder<>(timeUnit.toMillis(delay));
        configure.invoke(builder);
        return builder.build();
    }

    public static final class Builder<T> {
        private final long delayMillis;
        private float backoff = 1;
        private int maxAttempts = 1;

        Builder(long delayMillis) { this.delayMillis = delayMillis; }

        public Builder<T> exponentialBackoff(float multiplier) { backoff = multiplier; return this; }

        public Builder<T> maxAttempts(int attempts) { maxAttempts = attempts; return this; }

        public RetryHandler build() { return new RetryHandler(delayMillis, backoff, maxAttempts); }
    }
}
