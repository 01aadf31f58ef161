#!/usr/bin/env bash
# Unpacks the AndroidX and Material AARs (classes into target/classes, res for aapt) and builds the
# R classes and the resource APK with Debian's aapt against its framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$t/aar/$name"
  if [ -f "$t/aar/$name/classes.jar" ]; then
    unzip -qo "$t/aar/$name/classes.jar" -d "$t/classes"
  fi
  # lifecycle's <id name=…/> tags are not read by aapt1; its two ids are declared in src/main/res.
  case "$name" in lifecycle-*) continue ;; esac
  if [ -d "$t/aar/$name/res" ]; then res+=(-S "$t/aar/$name/res"); fi
done
aapt package -f -m --no-crunch --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -S src/main/res "${res[@]}" \
  --extra-packages com.google.android.material:androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.startup:androidx.transition:androidx.viewpager2 \
  -F "$t/resources.ap_" -J "$t/generated-sources/r"
