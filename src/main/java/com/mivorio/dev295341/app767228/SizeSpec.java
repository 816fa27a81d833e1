/*
 * Exposes a size value together with a default value for it.
 */
package com.mivorio.dev295341.app767228;

public interface SizeSpec {
	int getValue();
	int getDefaultValue();
}
