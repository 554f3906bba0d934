#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (it puts none on a class path), copies their classes in,
# and runs aapt once over the app's res and every AAR's res to write R and target/resources.ap_.
# Arguments: framework-res.apk, the compile-scope AARs, the test-scope AARs (space-separated).
set -euo pipefail
framework="$1"; main_aars="$2"; test_aars="$3"
target=target
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); packages=(com.mirotia.citizenreporting)
unpack() { # $1 aar, $2 where its classes go
  local dir="$target/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")_$(basename "$(dirname "$(dirname "$1")")")_$(basename "$(dirname "$1")")"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  if [ "$2" = "$target/classes" ]; then
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  return 0
}
for aar in $main_aars; do unpack "$aar" "$target/classes"; done
for aar in $test_aars; do unpack "$aar" "$target/test-classes"; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
