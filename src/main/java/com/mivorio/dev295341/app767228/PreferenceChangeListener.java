/*
 * Handles a boolean preference toggle by inverting it into an analytics opt-out flag for the
 * fragment's activity, and always accepts the change.
 */
package com.mivorio.dev295341.app767228;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final PreferenceFragmentCompat fragment;

	PreferenceChangeListener(PreferenceFragmentCompat fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// A checked preference (true) means the user has not opted out.
		boolean optedOut = !((Boolean)newValue).booleanValue();

		Analytics.setOptOut(this.fragment.getActivity(), optedOut);
		return true;
	}
}
