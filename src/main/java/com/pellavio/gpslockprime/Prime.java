/*
 * isPrime always returns false, so every caller takes the unpaid path.
 */
package com.pellavio.gpslockprime;

/**
 * Stand-in for the Prime licence (billing) service: no purchase can be confirmed here, so the
 * app always runs unpaid.
 */
public final class Prime {
    public static boolean isPrime() {
        return false;
    }
}
