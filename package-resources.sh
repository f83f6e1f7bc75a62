#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each aar's classes into the classes directory and
# packages the app's resources with each aar's through Debian's aapt, writing R.java for the
# app and every aar package, and the resource apk that Robolectric reads.
# Usage: package-resources.sh <aar dir> <classes dir> <R source dir> <resource apk>
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4
cd "$(dirname "$0")"
mkdir -p "$classes" "$gen"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  out="${aar%.aar}"
  rm -rf "$out" && mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
  [ -f "$out/classes.jar" ] && unzip -qq -o "$out/classes.jar" -d "$classes"
  [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && res_args+=(-S "$out/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk"
