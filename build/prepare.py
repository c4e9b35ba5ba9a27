#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes
   (classes.jar and libs/*.jar) go to target/classes, or to target/test-classes for
   test-only AARs; their res/ folders and manifest packages are kept for aapt.
2. Writes the merged manifest (package = application id, class names fully qualified).
3. Runs Debian's aapt once: R for the app's packages and every AAR package (one table),
   and the resource package target/app.ap_ that Robolectric reads.
4. Writes com/android/tools/test_config.properties for Robolectric, with this checkout's paths.
"""
import os, re, shutil, subprocess, sys, zipfile

R_PACKAGE = "com.zenvaria.app.roav.fmplayer"
APP_PACKAGES = ["com.zenvaria.app.roav.bt", "com.zenvaria.app.roav.fmplayer_f2",
                "com.zenvaria.app.roav.fmplayer_f3", "com.nortetia.roav.spectrum",
                "com.qc.app.common", "com.qc.app.library"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

base, target = sys.argv[1], sys.argv[2]
classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")
unpacked = os.path.join(target, "aars", "unpacked")


# Classes that a stand-in in stubs/main replaces are not taken from the AARs.
stubs = os.path.join(base, "stubs", "main")
replaced = set(os.path.relpath(os.path.join(dp, f), stubs)[:-5] for dp, _, fs in os.walk(stubs)
               for f in fs if f.endswith(".java"))


def unzip_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/") \
                    and name[:-6].split("$")[0] not in replaced:
                jar.extract(name, dest)


def unpack(aar, dest_classes):
    """Unpacks one AAR; returns (res folder or None, manifest package)."""
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    stamp = os.path.join(out, ".done")
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        open(stamp, "w").close()
    libs = os.path.join(out, "libs")
    jars = [os.path.join(out, "classes.jar")]
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            unzip_jar(jar, dest_classes)
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    res = os.path.join(out, "res")
    return (res if os.path.isdir(res) and os.listdir(res) else None), package


def aars(folder):
    path = os.path.join(target, "aars", folder)
    return sorted(f for f in os.listdir(path) if f.endswith(".aar")) if os.path.isdir(path) else []


main_aars = aars("main")
res_dirs, packages = [], []
for aar in main_aars:
    res, package = unpack(os.path.join(target, "aars", "main", aar), classes)
    if res:
        res_dirs.append(res)
    if package not in packages:
        packages.append(package)
for aar in aars("test"):
    if aar not in main_aars:
        unpack(os.path.join(target, "aars", "test", aar), test_classes)

# The merged manifest, as Gradle's merger would write it.
with open(os.path.join(base, "src", "main", "AndroidManifest.xml"), encoding="utf-8") as f:
    manifest = f.read()
application_id = re.search(r'<!-- applicationId: (\S+)', manifest).group(1)
manifest = re.sub(r'(android:name=")\.', r'\g<1>' + R_PACKAGE + '.', manifest)
manifest = manifest.replace('package="%s"' % R_PACKAGE, 'package="%s"' % application_id, 1)
merged_dir = os.path.join(target, "merged")
os.makedirs(merged_dir, exist_ok=True)
merged = os.path.join(merged_dir, "AndroidManifest.xml")
with open(merged, "w", encoding="utf-8") as f:
    f.write(manifest)

gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(target, "app.ap_")
assets = os.path.join(base, "src", "main", "assets")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", merged,
       "-S", os.path.join(base, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", FRAMEWORK, "-J", gen, "--custom-package", R_PACKAGE,
        "--extra-packages", ":".join(APP_PACKAGES + packages), "-F", apk]
done = subprocess.run(cmd, capture_output=True, text=True)
if done.returncode != 0:
    sys.stderr.write(done.stdout + done.stderr)
    sys.exit(done.returncode)

config_dir = os.path.join(test_classes, "com", "android", "tools")
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write("android_merged_manifest=%s\n" % merged)
    f.write("android_resource_apk=%s\n" % apk)
    f.write("android_merged_assets=%s\n" % assets)
    f.write("android_custom_package=%s\n" % R_PACKAGE)
