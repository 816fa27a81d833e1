/*
 * Holds a caller-supplied size value paired with a fixed default of 29; both are immutable after
 * construction.
 */
package com.mivorio.dev295341.app767228;

public class DefaultSizeSpec implements SizeSpec {
	protected final int value;
	protected final int defaultValue;

	public DefaultSizeSpec(int value) {
		this.defaultValue = 29;
		this.value = value;
	}

	@Override
	public final int getValue() {
		return this.value;
	}

	@Override
	public final int getDefaultValue() {
		return this.defaultValue;
	}
}
