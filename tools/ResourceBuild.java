/*
 * Builds a single aapt command in stages: the app's manifest and res, then one -S for each
 * non-test AAR's res, then assets, the framework, output paths and the extra R packages, and runs
 * it, ending the build if aapt fails. Each AAR is unpacked under target/aar/ by its file name, and
 * its classes.jar is unpacked again into the class folder, where a later AAR's files replace
 * same-named ones.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run by Maven in generate-sources (args: project dir, R source dir).
 * Maven puts no AAR on a class path: this unpacks each AAR that the dependency plugin listed
 * (target/aar-main.txt, target/aar-test.txt), copies its classes.jar into target/classes
 * (test-only AARs into target/test-classes), then runs Debian's aapt over src/main/res and the
 * AARs' res/ to make R.java and target/resources.ap_ (with the assets) for Robolectric.
 */
public class ResourceBuild {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        // The main list only serves to tell test-only AARs apart; an AAR that is only in this list
        // is never unpacked.
        List<String> mainAars = read(target.resolve("aar-main.txt"));
        // -f overwrites earlier output, -m creates package folders for R.java, and
        // --auto-add-overlay lets AAR res add resources the app's res lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (String aar : read(target.resolve("aar-test.txt"))) {
            boolean testOnly = !mainAars.contains(aar);
            Path dir = target.resolve("aar").resolve(Paths.get(aar).getFileName().toString());
            unzip(Paths.get(aar), dir);
            Path classes = dir.resolve("classes.jar");
            if (Files.exists(classes)) unzip(classes, target.resolve(testOnly ? "test-classes" : "classes"));
            // Test-only AARs supply classes only: their resources are not added to the app's R or
            // to resources.ap_.
            if (testOnly) continue;
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.add("-S");
                cmd.add(dir.resolve("res").toString());
            }
            Path rTxt = dir.resolve("R.txt");
            // Only AARs with a non-empty R.txt get their own R class, named by the package
            // attribute in their manifest; if no attribute is found the AAR is skipped.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // The R source folder is created first so that aapt can write R.java into it.
        Files.createDirectories(Paths.get(args[1]));
        cmd.addAll(Arrays.asList("-A", base.resolve("src/main/assets").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", args[1], "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's messages to the build log; a non-zero exit throws and fails the
        // build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    private static List<String> read(Path file) throws IOException {
        String text = Files.readString(file).trim();
        // The list is split on the platform path separator, so "a.aar:b.aar" on Unix gives two
        // entries; an empty file gives an empty list.
        return text.isEmpty() ? new ArrayList<>() : Arrays.asList(text.split(java.io.File.pathSeparator));
    }

    private static void unzip(Path zip, Path to) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                // Normalized entry paths that leave the target folder, such as "../x", are
                // skipped; directory entries are skipped as well because each file's parent
                // folders are created before it is copied.
                Path out = to.resolve(e.getName()).normalize();
                if (e.isDirectory() || !out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
