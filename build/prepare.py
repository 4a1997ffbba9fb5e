#!/usr/bin/env python3
"""Run by Maven (initialize): the sources to build, the AARs' classes and resources, R and the resource APK.

1. src/main/java, less the files listed in build-excludes.txt, is synced to target/src-build; the classes
   carrying ButterKnife's annotations are listed for its processor (run after Kotlin, see pom.xml).
2. Each AAR of target/aars.txt is unzipped to target/aars/<name>; its classes go to target/classes.
   Its res is rewritten where Debian's aapt 1 can't read aapt2 syntax.
3. the AARs' manifests are merged into the app's; aapt makes R (app package and every AAR package), BuildConfig and target/resources.ap_, which Robolectric
   loads through com/android/tools/test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(root, "target")
excludes = sys.argv[3] if len(sys.argv) > 3 else os.path.join(root, "build-excludes.txt")
# While many hands edit res/ at once, a failing aapt may keep the last good R (-Dbuild.tolerant=true).
TOLERANT = len(sys.argv) > 4 and sys.argv[4] == "true"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Library modules of the project whose R the code reads by its own package.
OWN_MODULE_PACKAGES = ["com.zentanex.service_agreement", "vn.com.cyretro.misapoint"]


def sync_sources():
    src = os.path.join(root, "src/main/java")
    dst = os.path.join(target, "src-build")
    excluded = set()
    if os.path.exists(excludes):
        for line in open(excludes, encoding="utf-8"):
            line = line.split("#", 1)[0].strip()
            if line:
                excluded.add(line[len("src/main/java/"):] if line.startswith("src/main/java/") else line)
    wanted = set()
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src)
            if rel not in excluded and not any(rel.startswith(e.rstrip("/") + "/") for e in excluded):
                wanted.add(rel)
    for d, _, files in os.walk(dst):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), dst)
            if rel not in wanted:
                os.remove(os.path.join(d, f))
    for rel in wanted:
        s, t = os.path.join(src, rel), os.path.join(dst, rel)
        if not os.path.exists(t) or os.path.getmtime(t) != os.path.getmtime(s):
            os.makedirs(os.path.dirname(t), exist_ok=True)
            shutil.copy2(s, t)


BUTTERKNIFE = re.compile(r"@(OnClick|OnLongClick|BindView|BindViews|OnTextChanged|OnItemClick|OnCheckedChanged|OnTouch|OnItemSelected|OnEditorAction|OnFocusChange|OnPageChange)\b")


def butterknife_classes():
    """The classes that carry ButterKnife's annotations (one per file, named as the file), for its processor."""
    names = []
    for base in (os.path.join(target, "src-build"), os.path.join(root, "stubs/lib")):
        for d, _, files in os.walk(base):
            for f in files:
                if not f.endswith((".kt", ".java")):
                    continue
                text = open(os.path.join(d, f), encoding="utf-8").read()
                if BUTTERKNIFE.search(text):
                    pkg = re.search(r"^package\s+([\w.]+)", text, re.M).group(1)
                    names.append(pkg + "." + f.rsplit(".", 1)[0])
    with open(os.path.join(target, "butterknife-classes.txt"), "w") as out:
        out.write("\n".join(sorted(names)) + "\n")


def fix_values(text):
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\"\s*>([^<]*%)</dimen>",
                  r'<item type="dimen" name="\1" format="fraction">\2</item>', text)

    def attr(m):
        tag = m.group(0)
        if 'name="android:' in tag:
            tag = re.sub(r'\s+format="[^"]*"', "", tag)
        return tag
    return re.sub(r"<attr\s[^>]*>", attr, text)


def unpack_aars():
    aars_dir = os.path.join(target, "aars")
    classes = os.path.join(target, "classes")
    listing = open(os.path.join(target, "aars.txt")).read().strip()
    aars = [p for p in listing.split(os.pathsep) if p]
    done = []
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(aars_dir, name)
        done.append(out)
        if os.path.exists(os.path.join(out, ".done")):
            continue
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.endswith("module-info.class"):
                            continue
                        z.extract(member, classes)
        fix_res(os.path.join(out, "res"))
        open(os.path.join(out, ".done"), "w").close()
    return done


def fix_res(res):
    if not os.path.isdir(res):
        return
    macros = {}
    for d in os.listdir(res):
        if re.search(r"-v3\d", d):
            shutil.rmtree(os.path.join(res, d))
    files = []
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            if f.endswith(".xml"):
                files.append((d, os.path.join(res, d, f)))
    for d, path in files:
        text = open(path, encoding="utf-8").read()
        for m in re.finditer(r"<macro\s+name=\"([^\"]+)\"\s*>([^<]*)</macro>", text):
            macros[m.group(1)] = m.group(2).strip()
    for d, path in files:
        text = open(path, encoding="utf-8").read()
        new = text
        if d.startswith("values"):
            new = fix_values(re.sub(r"\s*<macro\s+name=\"[^\"]+\"\s*>[^<]*</macro>", "", new))
        if d.startswith("layout"):
            new = new.replace('"@id/', '"@+id/')
        new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def aar_package(aar_dir):
    manifest = os.path.join(aar_dir, "AndroidManifest.xml")
    if os.path.exists(manifest):
        m = re.search(r"package=\"([^\"]+)\"", open(manifest, encoding="utf-8").read())
        if m:
            return m.group(1)
    return None


ANDROID = "{http://schemas.android.com/apk/res/android}"


def merge_manifest(aar_dirs):
    """The app's manifest with the AARs' components and permissions merged in, as the Android build's
    manifest merger does (Firebase's component registrars, content providers, ...)."""
    import xml.etree.ElementTree as ET
    ET.register_namespace("android", ANDROID[1:-1])
    ET.register_namespace("tools", "http://schemas.android.com/tools")
    tree = ET.parse(os.path.join(root, "src/main/AndroidManifest.xml"))
    manifest = tree.getroot()
    pkg = manifest.get("package")
    app = manifest.find("application")
    names = {(e.tag, e.get(ANDROID + "name")) for e in manifest}
    names |= {(e.tag, e.get(ANDROID + "name")) for e in app}
    for a in aar_dirs:
        path = os.path.join(a, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        text = open(path, encoding="utf-8").read().replace("${applicationId}", pkg)
        lib = ET.fromstring(text)
        for e in lib:
            if e.tag in ("uses-permission", "uses-permission-sdk-23") and (e.tag, e.get(ANDROID + "name")) not in names:
                names.add((e.tag, e.get(ANDROID + "name")))
                manifest.insert(list(manifest).index(app), e)
        lib_app = lib.find("application")
        if lib_app is None:
            continue
        for e in lib_app:
            key = (e.tag, e.get(ANDROID + "name"))
            for attr in [k for k in e.attrib if k.startswith("{http://schemas.android.com/tools}")]:
                del e.attrib[attr]
            if key in names:
                # the same component named twice (e.g. Firebase's discovery service): join its meta-data
                same = next(x for x in app if (x.tag, x.get(ANDROID + "name")) == key)
                have = {m.get(ANDROID + "name") for m in same}
                for m in e:
                    if m.get(ANDROID + "name") not in have:
                        same.append(m)
                continue
            names.add(key)
            app.append(e)
    for e in manifest.iter():
        for attr in [k for k in e.attrib if k.startswith("{http://schemas.android.com/tools}")]:
            del e.attrib[attr]
    out = os.path.join(target, "AndroidManifest.xml")
    tree.write(out, encoding="utf-8", xml_declaration=True)
    return out


def lstar_apk():
    """A second framework package holding android:lStar (API 31), which core's styleables name."""
    d = os.path.join(target, "lstar")
    apk = os.path.join(target, "lstar.apk")
    if os.path.exists(apk):
        return apk
    os.makedirs(os.path.join(d, "res/values"), exist_ok=True)
    open(os.path.join(d, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(d, "res/values/attrs.xml"), "w").write(
        '<resources>\n  <attr name="lStar" format="float"/>\n'
        '  <public type="attr" name="lStar" id="0x01010647"/>\n</resources>\n')
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
                    "-S", os.path.join(d, "res"), "-I", FRAMEWORK, "-F", apk], check=True)
    return apk


def make_r(aar_dirs):
    packages, res_dirs = [], [os.path.join(root, "src/main/res")]
    for a in aar_dirs:
        p = aar_package(a)
        if p and p not in packages:
            packages.append(p)
        if os.path.isdir(os.path.join(a, "res")) and os.listdir(os.path.join(a, "res")):
            res_dirs.append(os.path.join(a, "res"))
    packages += OWN_MODULE_PACKAGES
    r_dir = os.path.join(target, "generated-sources/r")
    new_r = r_dir + ".new"
    shutil.rmtree(new_r, ignore_errors=True)
    os.makedirs(new_r)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", merge_manifest(aar_dirs),
           "-I", FRAMEWORK, "-I", lstar_apk(), "-J", new_r,
           "-F", os.path.join(target, "resources.ap_.new"), "--extra-packages", ":".join(packages)]
    assets = os.path.join(root, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for r in res_dirs:
        cmd += ["-S", r]
    result = subprocess.run(cmd, capture_output=True, text=True)
    with open(os.path.join(target, "aapt.log"), "w") as f:
        f.write(result.stdout + result.stderr)
    if result.returncode != 0:
        if TOLERANT and os.path.isdir(r_dir):
            print("aapt failed; keeping the previous R:\n" + result.stderr, file=sys.stderr)
            return
        sys.exit("aapt failed:\n" + result.stderr)
    shutil.rmtree(r_dir, ignore_errors=True)
    os.rename(new_r, r_dir)
    os.replace(os.path.join(target, "resources.ap_.new"), os.path.join(target, "resources.ap_"))
    manifest = open(os.path.join(root, "src/main/AndroidManifest.xml"), encoding="utf-8").read()
    code = re.search(r'versionCode="(\d+)"', manifest).group(1)
    name = re.search(r'versionName="([^"]+)"', manifest).group(1)
    pkg = re.search(r'package="([^"]+)"', manifest).group(1)
    bc = os.path.join(r_dir, pkg.replace(".", "/"), "BuildConfig.java")
    with open(bc, "w") as f:
        f.write("package %s;\n\npublic final class BuildConfig {\n"
                "  public static final boolean DEBUG = false;\n"
                "  public static final String APPLICATION_ID = \"%s\";\n"
                "  public static final String BUILD_TYPE = \"release\";\n"
                "  public static final int VERSION_CODE = %s;\n"
                "  public static final String VERSION_NAME = \"%s\";\n}\n" % (pkg, pkg, code, name))
    cfg = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))


if __name__ == "__main__":
    os.makedirs(target, exist_ok=True)
    sync_sources()
    butterknife_classes()
    make_r(unpack_aars())
