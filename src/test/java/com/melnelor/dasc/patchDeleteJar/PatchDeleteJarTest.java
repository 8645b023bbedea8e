/*
 * Builds a fake artifact tree in a temporary folder and starts a Python stub, given that folder
 * and a free port. It waits until the stub accepts connections and points PatchDeleteJar at it
 * through the pathUrl property, capturing stdout. It then checks the printed count and which
 * version folders remain.
 */
package com.melnelor.dasc.patchDeleteJar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PatchDeleteJarTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 60000)
    public void deletesTheReleaseVersionOfEachDascArtifact() throws Exception {
        File artifacts = new File(folder.getRoot(), "com/melnelor");
        // There are two RELEASE versions of dasc artifacts, three non-RELEASE dasc versions and
        // one RELEASE under a non-dasc name, so exactly 2 folders should go.
        for (String dir : new String[] {"dasc-core/2.10.6.RELEASE", "dasc-sso-server/3.5.2.40.RELEASE",
                "dasc-api/1.0", "dasc-sso-client/1.0", "dasc-web/1.0", "other-lib/2.10.6.RELEASE"}) {
            assertTrue(new File(artifacts, dir).mkdirs());
        }
        int port;
        // Port 0 makes the OS pick a free port. The socket closes before the stub starts, so the
        // stub can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Stderr is discarded so that a full, unread pipe cannot stall the stub.
        Process nexus = new ProcessBuilder("python3", "stubs/nexus.py", folder.getRoot().getPath(), "" + port)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            // Retries every 100 ms until the stub accepts a connection. The test's 60-second
            // timeout bounds this loop if the stub never starts.
            while (true) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    Thread.sleep(100);
                }
            }
            System.setProperty("pathUrl", "http://127.0.0.1:" + port
                    + "/nexus/service/local/repositories/releases/content/com/melnelor/?isLocal");
            System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
            PatchDeleteJar.main(new String[0]);
        } finally {
            System.setOut(out);
            nexus.destroy();
        }

        String output = buffer.toString(StandardCharsets.UTF_8);
        // endsWith requires the count line to be the last thing printed.
        assertTrue(output, output.endsWith("共删除2个目录" + System.lineSeparator()));
        assertFalse(new File(artifacts, "dasc-core/2.10.6.RELEASE").exists());
        assertFalse(new File(artifacts, "dasc-sso-server/3.5.2.40.RELEASE").exists());
        assertTrue(new File(artifacts, "other-lib/2.10.6.RELEASE").exists());
    }
}
