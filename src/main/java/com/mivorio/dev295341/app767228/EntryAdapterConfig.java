package com.mivorio.dev295341.app767228;

/**
 * Settings of a CursorBindingAdapter; the entry adapters use the defaults, so it holds none yet.
 */
public class EntryAdapterConfig {
}
