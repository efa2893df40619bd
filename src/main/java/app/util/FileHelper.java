/*
 * Writes a string to the file at a path, replacing any earlier content and closing the writer even
 * when writing fails.
 */
package app.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Files on the device's storage.
 */
public class FileHelper {
    public static void writeText(String path, String text) throws IOException {
        try (Writer writer = new FileWriter(path)) {
            writer.write(text);
        }
    }
}
