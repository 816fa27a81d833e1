package com.mivorio.dev295341.app767228;

/** Stand-in for an ad network's banner, which SlideInPanel can hold; no ad network is present. */
public final class AdBanner {
}
