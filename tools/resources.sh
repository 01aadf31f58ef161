#!/usr/bin/env bash
# Unpacks the AndroidX and Material AARs (classes into target/classes, res for aapt) and builds the
# R classes and the resource APK with Debian's aapt against its framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  # Unpacked once per clean build.
  if [ ! -d "$t/aar/$name" ]; then
    unzip -qo "$aar" -d "$t/aar/$name.tmp" && mv "$t/aar/$name.tmp" "$t/aar/$name"
    if [ -f "$t/aar/$name/classes.jar" ]; then
      unzip -qo "$t/aar/$name/classes.jar" -d "$t/classes"
    fi
  fi
  # lifecycle's <id name=…/> tags are not read by aapt1; its two ids are declared in src/main/res.
  case "$name" in lifecycle-*) continue ;; esac
  if [ -d "$t/aar/$name/res" ]; then res+=(-S "$t/aar/$name/res"); fi
done
# aapt runs again only when the app's resources, assets or manifest changed.
if [ -f "$t/resources.ap_" ] && [ -f "$t/generated-sources/r/com/oblalor/tizeninstaller/R.java" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$t/resources.ap_" | head -1)" ]; then
  exit 0
fi
aapt package -f -m --no-crunch --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -S src/main/res "${res[@]}" \
  --extra-packages com.google.android.material:androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.recyclerview:androidx.startup:androidx.transition:androidx.viewpager2 \
  -F "$t/resources.ap_" -J "$t/generated-sources/r"
