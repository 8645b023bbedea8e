/*
 * Collects the script paths, opens a Spring DriverManager data source from the stored URL and
 * credentials, and runs each script through its own populator as UTF-8. It prints each path before
 * running it and prints the total once all have finished.
 */
package com.melnelor.dasc.sqlPatcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Runs the scripts at path, one script file or every .sql file under a folder in name order, against
 * the database at url. A failing statement stops the run.
 */
public class SqlScriptExecutor {

    private final String url;
    private final String name;
    private final String pass;
    private final String platform;
    private final String path;

    public SqlScriptExecutor(String url, String name, String pass, String platform, String path) {
        this.url = url;
        this.name = name;
        this.pass = pass;
        this.platform = platform;
        this.path = path;
    }

    public void dataInit() {
        // Scripts are collected before any connection exists, so a bad path fails without touching
        // the database.
        List<Path> scripts = findScripts(Paths.get(path));
        // DriverManagerDataSource opens a fresh connection for each request instead of pooling
        // them.
        DriverManagerDataSource dataSource = new DriverManagerDataSource(url, name, pass);
        for (Path script : scripts) {
            System.out.println("执行脚本：" + script);
            // The populator splits on ";" outside quoted text and drops "--" comment lines, so a
            // value such as '补丁;一' stays whole.
            ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new FileSystemResource(script));
            populator.setSqlScriptEncoding("UTF-8");
            // A failing statement throws a ScriptException here, and the remaining scripts in the
            // list never run.
            populator.execute(dataSource);
        }
        System.out.println("共执行" + scripts.size() + "个脚本");
    }

    private static List<Path> findScripts(Path root) {
        if (Files.isRegularFile(root)) {
            // A path given directly runs even if it lacks the .sql suffix.
            return List.of(root);
        }
        // A missing path is not a regular file, so Files.walk throws and the IOException is
        // rethrown unchecked.
        try (Stream<Path> files = Files.walk(root)) {
            // Paths are sorted as full path strings. "patch/1/create.sql" comes before
            // "patch/2_insert.sql" because '1' < '2', and "10.sql" would come before "2.sql".
            return files.filter(file -> Files.isRegularFile(file) && file.toString().endsWith(".sql")).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
