package com.fennenia.frameworkV3.map;

/**
 * Makes the map views; the app installs its factory in mapFactory when a maps SDK is available.
 */
public abstract class MapFactoryBase {
	public static MapFactoryBase mapFactory;
}
