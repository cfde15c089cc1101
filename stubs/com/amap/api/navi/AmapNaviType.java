// Stand-in for AMap's navigation type, from a navigation host program that can't run here.
package com.amap.api.navi;

public enum AmapNaviType { DRIVER, WALK, RIDE, MOTORCYCLE }
