#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt so that each resource gets the number R.java gives it.

Pass 1 lists what res/ (with the libraries' res) defines; public.xml then pins each of those to R.java's
number, with an <item type="id"> for every R.id; pass 2 writes target/resources.ap_ and the R classes of
the library packages. The app's own R.java stays the first commit's, so aapt's copy of it is deleted.
Usage: python3 build/resources.py TARGET_DIR
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.nornezo.wasuvideoplayer"
R_JAVA = "src/main/java/com/nornezo/wasuvideoplayer/R.java"
MANIFEST = "src/main/AndroidManifest.xml"


def r_java_entries():
    entries, kind = {}, None
    with open(R_JAVA, encoding="utf-8") as f:
        for line in f:
            m = re.search(r"class (\w+) \{", line)
            if m:
                kind = m.group(1)
                continue
            m = re.search(r"int (\w+) = (\d+);", line)
            if m and kind not in (None, "styleable"):
                entries[(kind, m.group(1))] = int(m.group(2))
    return entries


def library_res(target):
    dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aar", "*"))):
        res = os.path.join(aar, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        dirs.append(res)
        packages.append(ET.parse(os.path.join(aar, "AndroidManifest.xml")).getroot().get("package"))
    return dirs, packages


def aapt(res_dirs, extra, *args):
    cmd = ["aapt", "package", "-f", "-m", "-M", MANIFEST, "--auto-add-overlay", "-I", FRAMEWORK, "-A", "src/main/assets"]
    for res in res_dirs:
        cmd += ["-S", res]
    if extra:
        cmd += ["--extra-packages", ":".join(extra)]
    subprocess.run(cmd + list(args), check=True)


def main():
    target = sys.argv[1] if len(sys.argv) > 1 else "target"
    entries = r_java_entries()
    libs, packages = library_res(target)
    generated = os.path.join(target, "generated-res")
    values = os.path.join(generated, "values")
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(values)
    with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines('    <item type="id" name="%s"/>\n' % name for kind, name in sorted(entries) if kind == "id")
        f.write("</resources>\n")
    res_dirs = [generated, "src/main/res"] + libs

    symbols = os.path.join(target, "aapt-symbols")
    shutil.rmtree(symbols, ignore_errors=True)
    os.makedirs(symbols)
    aapt(res_dirs, [], "-J", symbols, "--output-text-symbols", symbols)
    defined = set()
    with open(os.path.join(symbols, "R.txt"), encoding="utf-8") as f:
        for line in f:
            parts = line.split()
            if parts[0] == "int" and parts[1] != "styleable":
                defined.add((parts[1], parts[2]))

    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (kind, name), number in sorted(entries.items(), key=lambda e: e[1]):
            if (kind, name) in defined:
                f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, number))
        f.write("</resources>\n")

    r_dir = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    aapt(res_dirs, packages, "-F", os.path.join(target, "resources.ap_"), "-J", r_dir)
    os.remove(os.path.join(r_dir, *PACKAGE.split("."), "R.java"))


if __name__ == "__main__":
    main()
