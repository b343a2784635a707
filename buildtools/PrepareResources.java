// Build step run by Maven (exec-maven-plugin) in generate-sources, as a JDK single-file program.
// Unzips the AAR dependencies, puts their classes on the class path, rewrites the few library
// resources that Debian's aapt (v1) can't read, and runs aapt to make R.java and the resource
// package that Robolectric loads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Parses the key=value arguments into args, unpacks the AAR dependencies when their list has
 * changed, orders the library resource dirs, and then runs aapt once with all of them.
 */
public class PrepareResources {
    /**
     * Keys read below are basedir, repo, framework and sanitizeApp; a missing key yields null
     * here, and Paths.get then fails on it.
     */
    static Map<String, String> args = new HashMap<>();

    public static void main(String[] argv) throws Exception {
        for (String a : argv) {
            // Splits at the first '=' only, so a value may itself contain '=': "repo=/a=b" gives
            // key "repo" and value "/a=b". An argument with no '=' makes indexOf return -1, and
            // substring then throws.
            int i = a.indexOf('=');
            args.put(a.substring(0, i), a.substring(i + 1));
        }
        Path base = Paths.get(args.get("basedir"));
        Path target = base.resolve("target");
        Path repo = Paths.get(args.get("repo"));
        List<Path> main = aars(target.resolve("aars-main.txt"));
        List<Path> all = aars(target.resolve("aars-all.txt"));
        Path aarDir = target.resolve("aar");
        Path stamp = aarDir.resolve("extracted.txt");
        // List.toString of every AAR path, so any change in the set or order of AARs makes the
        // stamp differ and triggers a full re-extraction.
        String stampText = all.toString();
        Map<Path, Path> unpacked = new LinkedHashMap<>();
        for (Path aar : all) {
            // Mirrors the repo layout: repo/g/a/1.0/a-1.0.aar unpacks into target/aar/g/a/1.0.
            unpacked.put(aar, aarDir.resolve(repo.relativize(aar.getParent())));
        }
        if (!Files.exists(stamp) || !Files.readString(stamp).equals(stampText)) {
            for (Path aar : all) {
                Path dir = unpacked.get(aar);
                unzip(aar, dir);
                // Jars of main AARs go to classes, those only in the full list go to test-classes;
                // all jars of one AAR are merged into that one directory.
                Path classesOut = target.resolve(main.contains(aar) ? "classes" : "test-classes");
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) {
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                        s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                    }
                }
                for (Path jar : jars) unzip(jar, classesOut);
                // Rewrites the unpacked copy in place; this runs only on extraction, so the copies
                // on disk stay rewritten on later runs.
                if (Files.isDirectory(dir.resolve("res"))) rewrite(dir.resolve("res"));
            }
            // The stamp is written only after every AAR succeeded, so a run that fails midway
            // extracts everything again next time.
            Files.createDirectories(aarDir);
            Files.writeString(stamp, stampText);
        }
        // Library res dirs: a library before its dependencies.
        Map<String, Path> byKey = new HashMap<>();
        // Only main AARs are keyed as "group:artifact", so visit ignores test-only dependencies
        // found in the poms.
        for (Path aar : main) byKey.put(key(repo, aar), aar);
        List<Path> order = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // visit appends dependencies before the library itself: if A depends on B, out becomes [B,
        // A], and reversing it gives [A, B].
        for (Path aar : main) visit(key(repo, aar), byKey, repo, seen, order);
        Collections.reverse(order);

        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        Path appRes = base.resolve("src/main/res");
        // Rewrites a copy under target/aar/app-res so src/main/res is never modified.
        if ("true".equals(args.get("sanitizeApp"))) {
            Path copy = aarDir.resolve("app-res");
            copyTree(appRes, copy);
            rewrite(copy);
            appRes = copy;
        }
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args.get("framework"),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", appRes.toString()));
        List<String> packages = new ArrayList<>();
        List<String> assets = new ArrayList<>();
        if (Files.isDirectory(base.resolve("src/main/assets"))) assets.add(base.resolve("src/main/assets").toString());
        for (Path aar : order) {
            Path dir = unpacked.get(aar);
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
            if (Files.isDirectory(dir.resolve("assets"))) assets.add(dir.resolve("assets").toString());
            Path rtxt = dir.resolve("R.txt");
            // Only libraries with a non-empty R.txt get their manifest package into
            // --extra-packages; the first package="..." match in the manifest is used.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        for (String a : assets) {
            cmd.add("-A");
            cmd.add(a);
        }
        // Sorting keeps the command the same from run to run. With no packages, the argument after
        // --extra-packages is an empty string.
        Collections.sort(packages);
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        // Arguments are joined with plain spaces and no quoting, so this file is for reading and
        // is not always a runnable command.
        Files.writeString(target.resolve("resources.ap_.cmd"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: see target/resources.ap_.cmd");
    }

    /**
     * Reads a file of paths joined by the platform path separator; an empty or blank file gives an
     * empty mutable list.
     */
    static List<Path> aars(Path file) throws IOException {
        String text = Files.readString(file).trim();
        if (text.isEmpty()) return new ArrayList<>();
        return Arrays.stream(text.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    static String key(Path repo, Path aar) {
        Path rel = repo.relativize(aar.getParent()); // group/path/artifact/version
        int n = rel.getNameCount();
        // Turns group/path/artifact/version into "group.path:artifact": com/x/y/lib/1.0 gives
        // "com.x.y:lib". The relative path needs at least three elements, or subpath throws.
        return rel.subpath(0, n - 2).toString().replace(File.separatorChar, '.') + ":" + rel.getName(n - 2);
    }

    static void visit(String k, Map<String, Path> byKey, Path repo, Set<String> seen, List<Path> out) throws IOException {
        // Marking a key seen before recursing stops cycles and repeats. Keys that are not main
        // AARs are marked too, then skipped.
        if (!seen.add(k) || !byKey.containsKey(k)) return;
        Path aar = byKey.get(k);
        // Looks for the pom beside the AAR by swapping the extension.
        Path pom = Paths.get(aar.toString().replaceAll("\\.aar$", ".pom"));
        if (Files.exists(pom)) {
            // For each <dependency>, takes the first groupId and then the artifactId after it;
            // scope and optional are not read, so every listed dependency is followed.
            Matcher m = Pattern.compile("<dependency>.*?<groupId>(.*?)</groupId>.*?<artifactId>(.*?)</artifactId>", Pattern.DOTALL)
                    .matcher(Files.readString(pom));
            while (m.find()) visit(m.group(1).trim() + ":" + m.group(2).trim(), byKey, repo, seen, out);
        }
        out.add(aar);
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Skips entries whose normalized path leaves dir, and META-INF signature files
                // (.SF, .RSA, .DSA); && binds tighter than ||.
                if (!out.startsWith(dir) || e.getName().startsWith("META-INF/") && e.getName().matches(".*\\.(SF|RSA|DSA)")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Copies only the current entry's bytes; REPLACE_EXISTING lets later entries
                    // and later jars overwrite earlier files.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk is pre-order, so each directory is created before its files; files
            // removed from the source stay in the copy.
            for (Path p : (Iterable<Path>) s::iterator) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The three rewrites (same meaning) that aapt v1 needs in resources written for aapt2. */
    static void rewrite(Path res) throws IOException {
        // Collects the list first, so the walk stream is closed before any file is rewritten.
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String text = Files.readString(f);
            String out;
            // Applies to values and qualified values-* dirs. <id name="x"/> becomes <item
            // type="id" name="x"/>, and format is dropped from android: attr declarations whether
            // it comes before or after name.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                out = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            } else {
                // Other XML files turn "@id/ references into "@+id/, which also declares the id if
                // no file declares it.
                out = text.replace("\"@id/", "\"@+id/");
            }
            // Writes only files that changed, so the others keep their contents and timestamps.
            if (!out.equals(text)) Files.writeString(f, out);
        }
    }
}
