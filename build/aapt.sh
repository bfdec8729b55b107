#!/usr/bin/env bash
# Unpacks the .aar dependencies Maven copied and runs aapt to make R and target/resources.ap_.
# $1: the build directory (target), $2: the framework-res.apk that aapt links against.
set -e
target="$1"
framework="$2"
root="$(cd "$(dirname "$0")/.." && pwd)"
res_args=()
packages=()
unpack() { # aar, classes output folder
  local dir="$target/aar-unpacked/$(basename "$1" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" "$2"
  unzip -q -o "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
  fi
  echo "$dir"
}
for aar in "$target"/aar/*.aar; do
  dir=$(unpack "$aar" "$target/classes")
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$target"/aar-test/*.aar; do
  [ -e "$aar" ] && unpack "$aar" "$target/aar-test-classes" > /dev/null
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -A "$root/src/main/assets" \
  "${res_args[@]}" -I "$framework" -F "$target/resources.ap_" --extra-packages "$extra"
