/*
 * Gives this installation a lasting id. The first call writes a random UUID to INSTALLATION in the
 * app's files folder, and each later call reads that file back. synchronized keeps two threads
 * from writing two different ids.
 */
package com.pelmedex.common;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * This installation's id: a random UUID written once to the app's files folder.
 */
public class Installation {
    private static final String FILE_NAME = "INSTALLATION";

    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            if (!file.exists()) {
                Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // An I/O error is rethrown unchecked, so callers never get a fresh id in place of the
            // stored one.
            throw new RuntimeException(e);
        }
    }
}
