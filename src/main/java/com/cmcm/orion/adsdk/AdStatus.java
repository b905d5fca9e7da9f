/*
 * A status value of an ad; ABANDON is its only constant.
 */
package com.cmcm.orion.adsdk;

public enum AdStatus {
    ABANDON
}
