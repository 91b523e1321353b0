package com.fennenia.frameworkV3.camera;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

class CameraTestFiles {
	static void write(File file, String text) throws IOException {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}
}
