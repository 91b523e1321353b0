package com.fennenia.frameworkV3.opengl;

/**
 * The GL views' textures are loaded and kept by the native engine, which holds no texture of a
 * previous activity; init() is where the activity readies the manager at start.
 */
public class TextureManager {
	public static void init() {
	}
}
