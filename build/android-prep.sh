#!/usr/bin/env bash
# Build step run by Maven before compiling: Maven puts no AAR on a class path, so each AAR is
# unpacked and its classes go into the main (or test) class folder; then Debian's aapt links the
# app's resources with every AAR's, writing the R classes of the app, its helper library and each
# AAR package, the resource APK, and the config through which Robolectric finds them.
set -euo pipefail
target=$1 framework=$2
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/aar"
unpack() { # AAR file, class folder
  local dir=$target/aar/$(basename "$1" .aar)
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; rm -rf "$2/META-INF"; fi
  done
}
res=() packages=com.telrirex.baselib
for aar in "$target"/aars/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$target/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
done
mkdir -p "$target/test-aar-classes/com/android/tools"
for aar in "$target"/aars-test/*.aar; do
  if [ ! -f "$target/aars/$(basename "$aar")" ]; then unpack "$aar" "$target/test-aar-classes"; fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 29 \
  -M "$top/src/main/AndroidManifest.xml" -I "$framework" -S "$top/src/main/res" "${res[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
cat > "$target/test-aar-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.mm999.videowallpaper
END
