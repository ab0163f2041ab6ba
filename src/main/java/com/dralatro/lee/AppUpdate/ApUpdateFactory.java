package com.dralatro.lee.AppUpdate;

/**
 * Makes the update check that fits the given settings.
 */
public class ApUpdateFactory {

	public CheckImpl createSpecifyCheck(ApInfo info) {
		return new CheckHelper(info);
	}
}
