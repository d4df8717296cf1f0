/*
 * Empty class with no fields or methods; only its type is used.
 */
package com.xm.sdk.ads.business.view.base;

public class BaseMarker {
}
