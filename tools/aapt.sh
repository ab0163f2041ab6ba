#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes into target/classes, and runs aapt over the app's and the
# AARs' resources: R classes into target/generated-sources/r, the resource table into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-x"
res_args=(); pkgs=()
for aar in "$T"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/aar-x/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../../../$aar")
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "../../$d/classes.jar")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
# The app's Manifest class is committed (src/main/java/.../Manifest.java); aapt's copies would clash.
find "$T/generated-sources/r" -name Manifest.java -delete
