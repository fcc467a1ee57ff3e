package com.my.target.nativeads.banners;

/**
 * Stand-in for myTarget's app-wall banner; the code uses it only as a type.
 */
public class NativeAppwallBanner {
}
