#!/usr/bin/env bash
# Before compile: puts each AAR's classes on the class path (target/classes) and makes R with
# Debian's aapt from the app's res and the AARs' res. Maven copies the AARs into target/aar first.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res)
pkgs=()
for file in target/aar/*.aar; do
  aar="${file%.aar}"
  [ -d "$aar" ] || { mkdir -p "$aar" && (cd "$aar" && jar xf "../$(basename "$file")"); }
  if [ -f "$aar/classes.jar" ]; then (cd target/classes && jar xf "../../$aar/classes.jar"); fi
  for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && (cd target/classes && jar xf "../../$lib"); done
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && [ -d "$aar/res" ] && pkgs+=("$pkg")
done
rm -rf target/classes/META-INF
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/mood.ap_
