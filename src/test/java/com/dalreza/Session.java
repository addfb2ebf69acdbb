/*
 * Runs the mod in a child JVM. It writes the script lines to session.txt, builds a classpath from
 * target/classes plus target/classpath.txt, and starts the loader's Launcher with the game
 * directory and the script. It captures the child's merged output, and the returned object reads
 * results back from that directory: the newest combat log, its hit lines, chat lines and the saved
 * config. target/classpath.txt must exist before any test runs.
 */
package com.dalreza;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Runs the mod the way the README does: the stand-in loader in its own JVM, a session script in. */
final class Session {
    final Path dir;
    final String out;

    private Session(Path dir, String out) {
        this.dir = dir;
        this.out = out;
    }

    static Session play(Path dir, String... lines) throws Exception {
        return play(dir, new String[0], lines);
    }

    static Session play(Path dir, String[] jvmFlags, String... lines) throws Exception {
        // Each play overwrites session.txt, so two plays in one directory each run their own
        // lines.
        Path script = Files.write(dir.resolve("session.txt"), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        String classPath = Paths.get("target/classes").toAbsolutePath() + File.pathSeparator
                + new String(Files.readAllBytes(Paths.get("target/classpath.txt")), StandardCharsets.UTF_8).trim();
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(Arrays.asList(jvmFlags));
        command.addAll(Arrays.asList("-cp", classPath, "net.fabricmc.loader.standin.Launcher",
                "--gameDir", dir.toString(), script.toString()));
        // Merging stderr into stdout means a single pipe is drained and both streams end up in
        // out.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Reading to end of stream before waitFor keeps the child from blocking on a full
            // pipe; read returns -1 at the end, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        // The timeout guards a child that closes its output but keeps running.
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        return new Session(dir, out.toString("UTF-8"));
    }

    /** The newest combat log's lines. */
    List<String> log() throws Exception {
        try (Stream<Path> logs = Files.list(dir.resolve("combatlogs"))) {
            // Picks the newest file by modification time, so directories played more than once
            // yield the latest log; get throws if combatlogs is empty.
            Path newest = logs.max((a, b) -> Long.compare(a.toFile().lastModified(), b.toFile().lastModified())).get();
            return Files.readAllLines(newest, StandardCharsets.UTF_8);
        }
    }

    List<String> hits() throws Exception {
        return log().stream().filter(l -> l.contains("] HIT by ")).collect(Collectors.toList());
    }

    List<String> chat() {
        // \R splits on any line break, and substring(7) strips the "[CHAT] " prefix.
        return Arrays.stream(out.split("\\R")).filter(l -> l.startsWith("[CHAT] ")).map(l -> l.substring(7))
                .collect(Collectors.toList());
    }

    String config() throws Exception {
        return new String(Files.readAllBytes(dir.resolve("config/dalreza.json")), StandardCharsets.UTF_8);
    }
}
