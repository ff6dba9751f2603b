import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven (java in source-file mode): unpacks the AndroidX AARs that
 * maven-dependency-plugin copied into BUILD/aar/main and BUILD/aar/test, puts their classes into
 * BUILD/classes (test ones into BUILD/test-classes) and links the app's res/ with theirs through
 * Debian's aapt, which writes R.java for com.dorneRa and each library package and the resource apk
 * Robolectric loads.
 *
 * Arguments: BUILD-dir src/main-dir framework-res.apk
 */
public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path build = Paths.get(args[0]), main = Paths.get(args[1]);
        String framework = args[2];
        Path unpacked = build.resolve("aar/unpacked");
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        Set<String> mainAars = new HashSet<>();
        for (Path aar : list(build.resolve("aar/main"))) {
            mainAars.add(aar.getFileName().toString());
            Path dir = unpack(aar, unpacked, build.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                fixValues(res);
                resDirs.add(res.toString());
                packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
            }
        }
        for (Path aar : list(build.resolve("aar/test"))) {
            if (!mainAars.contains(aar.getFileName().toString())) {
                unpack(aar, unpacked, build.resolve("test-classes"));
            }
        }
        Path gen = build.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(), "-I", framework));
        if (Files.isDirectory(main.resolve("res"))) {
            cmd.addAll(List.of("-S", main.resolve("res").toString()));
        }
        for (String res : resDirs) {
            cmd.addAll(List.of("-S", res));
        }
        if (!packages.isEmpty()) {
            cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        }
        if (Files.isDirectory(main.resolve("assets"))) {
            cmd.addAll(List.of("-A", main.resolve("assets").toString()));
        }
        cmd.addAll(List.of("-J", gen.toString(), "-F", build.resolve("app-res.apk").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            System.err.println("aapt failed: " + String.join(" ", cmd));
            System.exit(1);
        }
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (var s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /** Unzips the AAR once, then copies classes.jar and libs/*.jar into classes. */
    static Path unpack(Path aar, Path unpacked, Path classes) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = unpacked.resolve(name);
        if (!Files.isDirectory(dir)) {
            extract(Files.newInputStream(aar), dir);
        }
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        jars.addAll(listJars(dir.resolve("libs")));
        for (Path jar : jars) {
            extract(Files.newInputStream(jar), classes);
        }
        return dir;
    }

    static List<Path> listJars(Path libs) throws IOException {
        if (!Files.isDirectory(libs)) {
            return List.of();
        }
        try (var s = Files.list(libs)) {
            return s.filter(f -> f.toString().endsWith(".jar")).toList();
        }
    }

    static void extract(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to) || e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }

    /**
     * aapt v1 reads neither {@code <id name="x"/>} nor framework attributes newer than API 29 (the
     * framework-res it links against): the first becomes an item of type id, the second a local
     * attr of the same R field name.
     */
    static void fixValues(Path res) throws IOException {
        List<Path> files;
        try (var s = Files.walk(res)) {
            files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).toList();
        }
        for (Path f : files) {
            String text = Files.readString(f);
            String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<attr name=\"android:(lStar)\"\\s*/>", "<attr name=\"android_$1\" format=\"float\"/>")
                    .replace("<item name=\"android:lStar\">", "<item name=\"android_lStar\">");
            if (!fixed.equals(text)) {
                Files.writeString(f, fixed);
            }
        }
    }
}
