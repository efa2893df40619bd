// AndroidPrep: AAR libraries and Android resources for a plain Maven + Robolectric build (no Android SDK).
// Run by exec-maven-plugin with the JDK's single-file source launcher: java tools/AndroidPrep.java key=value ...
//   aars=     file written by dependency:build-classpath (includeTypes=aar): the AARs, in pom order
//   repo=     the local Maven repository (names the unpacked folders groupId.artifactId-version)
//   out=      where AARs are unpacked (target/aar)          classes= target/classes
//   manifest= res= [assets=]  the app's                     android= framework-res.apk to link against
//   gen=      folder for R.java                              apk= resources.ap_ for Robolectric
//   [aapt2=aapt2] [extra=more aapt2 link options]
// 1. unpacks each AAR into out/<name>/; 2. copies the classes of its classes.jar (and libs/*.jar) into
// classes= so that javac and surefire see them (Maven puts no AAR on a class path); 3. compiles the app's
// res/ and each AAR's res/ with aapt2 and links them against framework-res.apk: R.java for the app package
// and, with --extra-packages, for each AAR's package (library code reads its own R at run time), and
// resources.ap_. The app's resources override the libraries'; among AARs, the one listed first in the pom wins.
import java.io.*;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidPrep {
  static final Map<String, String> o = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String s : args) { int i = s.indexOf('='); o.put(s.substring(0, i), s.substring(i + 1)); }
    Path out = path("out"), classes = path("classes"), manifest = path("manifest"), res = path("res");
    Path gen = path("gen"), apk = path("apk"), repo = path("repo").toAbsolutePath().normalize();
    Path work = out.resolve(".aapt2"), stamps = classes.resolve("META-INF/aar-classes");
    String aapt2 = o.getOrDefault("aapt2", "aapt2");
    if (!Files.isRegularFile(path("android")))
      throw new IllegalStateException("AndroidPrep: no " + o.get("android") + " (apt-get install -y aapt android-framework-res)");
    Files.createDirectories(work);
    Files.createDirectories(stamps);

    List<Path> aars = new ArrayList<>();
    for (String s : Files.readString(path("aars")).trim().split(File.pathSeparator)) if (!s.isBlank()) aars.add(Paths.get(s.trim()));
    Map<Path, String> names = new LinkedHashMap<>();
    for (Path aar : aars) {   // .../group/path/artifactId/version/artifactId-version.aar -> group.path.artifactId-version
      Path rel = repo.relativize(aar.toAbsolutePath().normalize());
      int n = rel.getNameCount();
      String group = n > 3 ? rel.subpath(0, n - 3).toString().replace(File.separatorChar, '.') + "." : "";
      names.put(aar, group + aar.getFileName().toString().replaceFirst("\\.aar$", ""));
    }

    // classes of AARs that left the pom since the last run
    Set<String> current = new HashSet<>(names.values());
    try (Stream<Path> s = Files.list(stamps)) {
      for (Path st : s.collect(Collectors.toList())) {
        String name = st.getFileName().toString().replaceFirst("\\.txt$", "");
        if (current.contains(name)) continue;
        for (String f : Files.readAllLines(st)) {
          Path c = classes.resolve(f);
          Files.deleteIfExists(c);
          for (Path d = c.getParent(); !d.equals(classes) && isEmptyDir(d); d = d.getParent()) Files.delete(d);
        }
        Files.delete(st);
      }
    }

    List<String> overlays = new ArrayList<>();          // strongest first
    LinkedHashSet<String> pkgs = new LinkedHashSet<>();
    long inputs = Math.max(mtime(manifest), Math.max(newest(res), o.containsKey("assets") ? newest(path("assets")) : 0));
    for (Path aar : aars) {
      String name = names.get(aar);
      Path dir = out.resolve(name), unpacked = dir.resolve(".unpacked"), flat = work.resolve(name + ".zip");
      inputs = Math.max(inputs, mtime(aar));
      if (!Files.exists(unpacked) || mtime(unpacked) < mtime(aar)) {
        deleteTree(dir);
        unzip(aar, dir, null);
        Files.write(unpacked, new byte[0]);
        Files.deleteIfExists(flat);
      }
      Path stamp = stamps.resolve(name + ".txt");
      if (!Files.exists(stamp) || mtime(stamp) < mtime(unpacked)) {
        List<String> written = new ArrayList<>();
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
          try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
        for (Path j : jars) unzip(j, classes, written);
        Files.write(stamp, written);
      }
      Path r = dir.resolve("res");
      if (hasFiles(r)) {
        if (!Files.exists(flat)) run(aapt2, "compile", "--dir", r.toString(), "-o", flat.toString());
        overlays.add(flat.toString());
        String p = pkg(dir.resolve("AndroidManifest.xml"));
        if (p != null) pkgs.add(p);
      }
    }
    String appPkg = pkg(manifest);
    pkgs.remove(appPkg);

    Path appFlat = work.resolve("app.zip");
    List<String> link = new ArrayList<>(List.of(aapt2, "link", "-o", apk.toString(), "-I", o.get("android"),
        "--manifest", manifest.toString(), "--java", gen.toString(), "--auto-add-overlay"));
    if (o.containsKey("assets") && Files.isDirectory(path("assets"))) { link.add("-A"); link.add(o.get("assets")); }
    Collections.reverse(overlays);                       // -R: the last conflicting resource wins
    for (String f : overlays) { link.add("-R"); link.add(f); }
    if (hasFiles(res)) { link.add("-R"); link.add(appFlat.toString()); }
    if (!pkgs.isEmpty()) { link.add("--extra-packages"); link.add(String.join(":", pkgs)); }
    if (o.containsKey("extra") && !o.get("extra").isBlank()) link.addAll(Arrays.asList(o.get("extra").trim().split("\\s+")));
    // up to date if nothing changed since the last link: same command (same AARs) and no newer input
    Path last = work.resolve("link.cmd");
    String cmd = String.join("\n", link);
    if (Files.exists(apk) && mtime(apk) >= inputs && Files.exists(last) && Files.readString(last).equals(cmd)
        && Files.isDirectory(gen.resolve(appPkg.replace('.', '/')))) {
      System.out.println("[AndroidPrep] resources up to date: " + apk);
      return;
    }
    Files.deleteIfExists(last);
    Files.deleteIfExists(appFlat);
    if (hasFiles(res)) run(aapt2, "compile", "--dir", res.toString(), "-o", appFlat.toString());
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apk.toAbsolutePath().getParent());
    try { run(link.toArray(new String[0])); }
    catch (RuntimeException e) { Files.deleteIfExists(apk); throw e; }
    Files.writeString(last, cmd);
  }

  static Path path(String k) {
    if (!o.containsKey(k)) throw new IllegalArgumentException("AndroidPrep: missing " + k + "=");
    return Paths.get(o.get(k));
  }
  static long mtime(Path p) throws IOException { return Files.getLastModifiedTime(p).toMillis(); }
  static long newest(Path d) throws IOException {
    if (!Files.isDirectory(d)) return 0;
    try (Stream<Path> s = Files.walk(d)) { return s.mapToLong(p -> p.toFile().lastModified()).max().orElse(0); }  // dirs too: deletions
  }
  static boolean isEmptyDir(Path d) throws IOException {
    if (!Files.isDirectory(d)) return false;
    try (Stream<Path> s = Files.list(d)) { return s.findAny().isEmpty(); }
  }
  static boolean hasFiles(Path d) throws IOException {
    if (!Files.isDirectory(d)) return false;
    try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
  }
  static String pkg(Path manifest) throws IOException {
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }
  static void run(String... cmd) throws Exception {
    System.out.println("[AndroidPrep] " + String.join(" ", cmd));
    Process p;
    try { p = new ProcessBuilder(cmd).redirectErrorStream(true).start(); }
    catch (IOException e) { throw new IllegalStateException("AndroidPrep: cannot run " + cmd[0] + " (apt-get install -y aapt android-framework-res)", e); }
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; )
        if (!l.contains("warn: generated id 'android:id/")) System.out.println(l);   // harmless, from appcompat's layouts
    }
    int rc = p.waitFor();
    if (rc != 0) throw new RuntimeException(cmd[0] + " " + cmd[1] + " failed with exit code " + rc);
  }
  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); }
  }
  static void unzip(Path zip, Path dest, List<String> written) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
        Path t = dest.resolve(e.getName()).normalize();
        if (!t.startsWith(dest.normalize())) throw new IOException("bad zip entry " + e.getName());
        Files.createDirectories(t.getParent());
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
        if (e.getTime() > 0) Files.setLastModifiedTime(t, FileTime.fromMillis(e.getTime()));
        if (written != null) written.add(e.getName());
      }
    }
  }
}
