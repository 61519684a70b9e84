#!/usr/bin/env bash
# Run by Maven (generate-sources): Maven puts no AAR on a class path, so this unpacks the AARs that
# target/aars/ holds, puts their classes into target/classes (test-only ones into
# target/test-classes), makes R and the resource package with aapt, and writes the test config that
# Robolectric reads. Usage: android-resources.sh <target folder> <framework-res.apk>
set -euo pipefail
T=$1
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=() PKGS=()
for a in "$T"/aars/all/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  mkdir -p "$d"; (cd "$d" && jar xf "$a")
  out=$T/test-classes
  if [ -f "$T/aars/main/$n.aar" ]; then
    out=$T/classes
    if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
  done
  rm -rf "$out/META-INF"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I "$2" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.branovio.admin.kastana\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
