/*
 * Drives SqlExecutor.main with command-line flags against an in-memory H2 database. Each test
 * captures stdout to check the summary text, and the folder test also reads the table the scripts
 * built.
 */
package com.melnelor.dasc.sqlPatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqlExecutorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Swaps System.out for a UTF-8 buffer and restores it in finally, so a throwing main cannot
     * leave the console redirected.
     */
    private String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            SqlExecutor.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void runsTheScriptsUnderTheFolderInNameOrder() throws Exception {
        // The insert sits at the top level and the create in subfolder "1". Path order puts
        // "1/create.sql" first, so the table exists before the insert, and the run also shows that
        // subfolders are walked.
        Path patch = folder.newFolder("patch").toPath();
        Files.writeString(patch.resolve("2_insert.sql"),
                "-- 补丁数据\nINSERT INTO patch_log (note) VALUES ('补丁;一');\n", StandardCharsets.UTF_8);
        Files.createDirectory(patch.resolve("1"));
        Files.writeString(patch.resolve("1/create.sql"),
                "CREATE TABLE patch_log (note VARCHAR(50));\n", StandardCharsets.UTF_8);
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after main's connections close, so
        // the test can still query it.
        String url = "jdbc:h2:mem:patch;DB_CLOSE_DELAY=-1";

        String output = run("-u", url, "-n", "sa", "-p", "", "-h", patch.toString());

        assertTrue(output, output.endsWith("共执行2个脚本" + System.lineSeparator()));
        try (Connection connection = DriverManager.getConnection(url, "sa", "");
             ResultSet rows = connection.createStatement().executeQuery("SELECT note FROM patch_log")) {
            assertTrue(rows.next());
            assertEquals("补丁;一", rows.getString(1));
            assertFalse(rows.next());
        }
    }

    @Test
    public void flagWithoutValuePrintsHelpAndRunsNoScript() {
        // "-h" comes last with no value after it.
        String output = run("-u", "jdbc:h2:mem:help", "-h");

        assertTrue(output, output.contains("使用帮助"));
        // Both messages printed during a run contain "执行", so its absence shows no script ran.
        assertFalse(output, output.contains("执行"));
    }
}
