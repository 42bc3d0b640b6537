/*
 * Points the update check at a local file URL and waits for the log line it should produce: a
 * newer version for a readable file, a warning for one that cannot be read.
 */
package com.cyralor.easyChat;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class UpdaterTest extends ServerTest {

    private void startAndWaitFor(String url, String text) throws Exception {
        config("modules.updater.enabled", true, "modules.updater.url", url);
        start();
        // Polls up to 100 times 50 ms, about 5 seconds, since the check may finish after start
        // returns.
        for (int i = 0; i < 100 && !server.output().contains(text); i++) {
            Thread.sleep(50);
        }
        has(server.output(), text);
    }

    @Test
    public void aNewerVersionIsLogged() throws Exception {
        File newest = folder.newFile("version.txt");
        Files.writeString(newest.toPath(), "9.9.9\n");
        startAndWaitFor(newest.toURI().toString(), "[INFO] A new version of EasyChat is out: 9.9.9 (this is " + EC_API.getEcVersion() + ").");
    }

    @Test
    public void aFailedReadIsWarned() throws Exception {
        startAndWaitFor("file:/no/such/version.txt", "[WARNING] [EasyChat] The update check at file:/no/such/version.txt failed");
    }
}
