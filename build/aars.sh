#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (classes into target/classes, test-only ones into
# target/test-aar-classes), then runs Debian's aapt over src/main/res and every AAR's res: R classes into
# target/generated-sources/r, the resource apk for Robolectric into target/resources.ap_.
set -euo pipefail
framework="$1"
cd "$(dirname "$0")/.."
t=target
unpack() { # aar-dir classes-dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$t/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && (cd "$d" && jar xf "$(cd - >/dev/null && realpath "$aar")")
    fi
    if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$(cd - >/dev/null && realpath "$d/classes.jar")"); fi
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-aar-classes"
rm -rf "$t/classes/META-INF"
args=(); pkgs=()
for d in "$t"/aar-x/*/; do
  case "$d" in *material-*|*monitor-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${args[@]}" \
  --auto-add-overlay ${extra:+--extra-packages "$extra"} -I "$framework" -F "$t/resources.ap_"
