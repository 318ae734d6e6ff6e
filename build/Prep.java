import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step, run by Maven in generate-sources from the project root as `java build/Prep.java`.
 * Unpacks the AARs copied to target/aar/{main,test}: their jars into target/classes or target/test-classes,
 * the main ones' res into target/aar/res (aapt-friendly). Then links the resources with aapt (R classes into
 * target/generated-sources/r, target/resources.ap_) and writes Robolectric's test_config.properties.
 */
public class Prep {
    public static void main(String[] args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", "target/generated-sources/r", "-F", "target/resources.ap_", "-S", "src/main/res"));
        Set<String> packages = new LinkedHashSet<>();
        for (String kind : List.of("main", "test")) {
            Path dir = Path.of("target/aar", kind);
            if (!Files.isDirectory(dir)) continue;
            try (var aars = Files.list(dir)) {
                for (Path aar : aars.sorted().toList()) {
                    Path res = Path.of("target/aar/res", aar.getFileName().toString());
                    Path classes = Path.of(kind.equals("main") ? "target/classes" : "target/test-classes");
                    if (unpack(aar, classes, kind.equals("main") ? res : null, packages)) cmd.addAll(List.of("-S", res + "/res"));
                }
            }
        }
        if (Files.isDirectory(Path.of("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets")); // aapt fails on a missing one
        cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        Files.createDirectories(Path.of("target/generated-sources/r"));
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = Path.of("target/test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + Path.of("target/resources.ap_").toAbsolutePath()
                + "\nandroid_custom_package=com.mirebex.WriteNameOnBirthdayCake\n");
    }

    /** Unzips the AAR's jars into classes; when res is set, copies its res/ there and notes its package. Returns whether it had res. */
    static boolean unpack(Path aar, Path classes, Path res, Set<String> packages) throws IOException {
        boolean hasRes = false;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar")) {
                    unzip(new ZipInputStream(zip), classes); // not closed: that would close the AAR
                } else if (res != null && name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) packages.add(m.group(1));
                } else if (res != null && name.startsWith("res/")) {
                    hasRes = true;
                    byte[] data = zip.readAllBytes();
                    if (name.startsWith("res/values")) // aapt rejects the <id name="x"/> shorthand
                        data = new String(data, StandardCharsets.UTF_8).replace("<id ", "<item type=\"id\" ")
                                .replace("</id>", "</item>").getBytes(StandardCharsets.UTF_8);
                    write(res.resolve(name), new ByteArrayInputStream(data));
                }
            }
        }
        return hasRes;
    }

    static void unzip(ZipInputStream zip, Path to) throws IOException {
        for (ZipEntry e; (e = zip.getNextEntry()) != null; )
            if (!e.isDirectory()) write(to.resolve(e.getName()), zip);
    }

    static void write(Path file, InputStream in) throws IOException {
        Files.createDirectories(file.getParent());
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
