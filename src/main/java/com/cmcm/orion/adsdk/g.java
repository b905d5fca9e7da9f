package com.cmcm.orion.adsdk;

/** The context holder under the name the rewards module calls it by; everything is AdEnvironment's. */
public class g extends AdEnvironment {
}
