#!/bin/bash
# Android prep for a plain-Maven build (no Android Gradle plugin, no Android SDK), Debian tools only.
#  1. unpack each aar copied by maven-dependency-plugin (target/aar-files/*.aar) into target/aars/<name>/
#     and explode its classes.jar (+ libs/*.jar) into target/classes (=> on compile/test/runtime classpath)
#  2. resources -> target/generated-sources/r/**/R.java + target/resources.ap_ (binary resources for Robolectric)
#     AAPT_MODE=aapt2 (default): aapt2 compile/link of app res + every aar's res (needed for Theme.AppCompat etc.),
#                                R classes for the app package, the extra packages and every aar package with an R.txt
#     AAPT_MODE=aapt           : aapt v1 "package" of the app's own res only (aar res are NOT compiled in)
# usage: android-prep.sh <basedir> <builddir> <framework-res.apk> [extra:packages] [aapt|aapt2]
set -euo pipefail
base=$1; out=$2; fw=$3; extra=${4:-}; mode=${5:-aapt2}
classes=$out/classes; gen=$out/generated-sources/r; work=$out/aapt-work
mkdir -p "$classes" "$out/aars"
shopt -s nullglob
for aar in "$out"/aar-files/*.aar; do
  name=$(basename "$aar" .aar); dir=$out/aars/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      unzip -q -o "$j" -d "$classes" -x "META-INF/*" >/dev/null 2>&1 || true
    done
    touch "$dir/.done"
  fi
done

pkgs=$extra; libres=()
for d in "$out"/aars/*/; do
  [ -d "${d}res" ] && libres+=("${d}res")
  if [ -s "${d}R.txt" ] && [ -f "${d}AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
rm -rf "$gen" "$work"; mkdir -p "$gen" "$work"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

if [ "$mode" = aapt ]; then
  pkgs=$extra

  aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
       -I "$fw" "${assets[@]}" ${pkgs:+--extra-packages "$pkgs"} -F "$out/resources.ap_"
else
  pkgs=${pkgs#:}
  links=()
  i=0
  for r in "${libres[@]}"; do
    i=$((i+1)); z=$work/lib$i.zip
    aapt2 compile --dir "$r" -o "$z"
    links+=(-R "$z")
  done
  aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"

  aapt2 link -o "$out/resources.ap_" -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" \
       --auto-add-overlay "${links[@]}" -R "$work/app.zip" "${assets[@]}" \
       --java "$gen" ${pkgs:+--extra-packages "$pkgs"}
fi
