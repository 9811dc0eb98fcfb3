#!/bin/bash
# Makes AARs usable from Maven: classes onto the class path, resources through Debian's aapt.
# usage: aar.sh BASEDIR TARGETDIR   (AARs already copied by maven-dependency-plugin into TARGET/aar
#        (compile/runtime) and TARGET/aar-test (test only))
set -euo pipefail
base=$1 t=$2
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aar.sh: apt-get install aapt android-framework-res" >&2; exit 1; }
unpack() { mkdir -p "$2" && (cd "$2" && jar xf "$1"); }
# 1. each AAR into its own folder; its classes.jar and libs/*.jar into target/(test-)classes
for kind in aar:classes aar-test:test-classes; do
  src=$t/${kind%%:*} dst=$t/${kind##*:}
  for a in "$src"/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    if [ ! -d "$d" ]; then
      unpack "$a" "$d"
      # aapt (v1) does not know aapt2's <id name=".."/> shorthand
      [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unpack "$j" "$dst"; done
  done
done
for j in "$t"/*-jetified.jar; do [ -e "$j" ] && unpack "$j" "$t/classes"; done
# 2. one aapt run over app + all AAR res: R.java for the app, `unnamed` and each AAR package
args=() pkgs=unnamed
[ -d "$base/src/main/res" ] && args+=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
for d in $(find "$t/aar" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort); do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
  [ -d "$d/assets" ] && args+=(-A "$d/assets")
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
mkdir -p "$t/generated-sources/aapt" "$t/android" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -I "$fw" \
  -M "$base/src/main/AndroidManifest.xml" "${args[@]}" \
  -J "$t/generated-sources/aapt" --extra-packages "$pkgs" -F "$t/android/resources.ap_"
# 3. what Robolectric reads (binary resources mode)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$t/android/resources.ap_" \
  > "$t/test-classes/com/android/tools/test_config.properties"
echo "aar.sh: R packages $pkgs"
