/*
 * Stand-in for myTarget's app-wall banner; the code uses it only as a type.
 */
package com.my.target.nativeads.banners;

public class NativeAppwallBanner {
}
