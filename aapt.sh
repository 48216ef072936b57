#!/usr/bin/env bash
# Unpacks each AAR on the class path (argument 1) into the build folder (argument 2), makes R and the
# resource package with Debian's aapt against framework-res.apk, and unpacks every AAR's classes into
# target/classes, where javac and Robolectric see them.
set -euo pipefail
cd "$(dirname "$0")"
out="$2"
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r"
res=()
pkgs=()
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
  dir="$out/aars/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    mkdir -p "$dir/res"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qqo "$jar" -x "META-INF/*" -d "$out/classes" 2> /dev/null; fi
    done
  fi
  res+=(-S "$dir/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
