#!/bin/bash
# The resource step: puts each AAR's classes on the class path, then has aapt make R
# for the app's packages and the AARs' packages, and pack the resources Robolectric loads.
set -e
target=$1; framework=$2
cd "$(dirname "$0")"
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(-S src/main/res)
packages=com.cyvorio.rc.commons:com.cyvorio.enmodule:com.cyvorio.chmodule:com.cyvorio.fs:com.cyvorio.bukelistening:com.cyvorio.mathmodule:cn.cyvorio.scanthing:com.cyvorio.im
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    res+=(-S "$aar"res)
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# A real build signs its package: sign the packed resources as Android's debug builds do.
keystore=$target/debug.keystore
[ -f "$keystore" ] || keytool -genkeypair -keystore "$keystore" -storepass android -keypass android \
  -alias androiddebugkey -dname "CN=Android Debug,O=Android,C=US" -keyalg RSA -keysize 2048 -validity 10000 >/dev/null
jarsigner -keystore "$keystore" -storepass android -keypass android -sigfile CERT "$target/resources.ap_" androiddebugkey >/dev/null
