// Stand-in for AMap's navigation page type, from a navigation host program that can't run here.
package com.amap.api.navi;

/**
 * Lacks AMap's NAVI value.
 */
public enum AmapPageType { ROUTE }
