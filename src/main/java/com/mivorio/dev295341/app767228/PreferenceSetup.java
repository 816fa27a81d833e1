/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.mivorio.dev295341.app767228;

final class PreferenceSetup {
}
