/*
 * Event names of the reward entrance icon, shown and clicked, reported by name.
 */
package com.cmcm.orion.adsdk.report;

public enum AdEventType {
    Reward_Entrance_Icon_Shown,
    Reward_Entrance_Icon_Clicked
}
