#!/bin/bash
# Android build steps that Maven lacks: puts the AARs' classes on the class path, links the
# resources with aapt (R for the app and each library), writes Robolectric's test_config and
# builds the OCR library's stand-in (stubs/iwat).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar-x $T/generated-sources/r $T/native

res_args=() pkgs=()
for scope in compile test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    x=$T/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$x" ]; then
      mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    fi
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      # exit code 11: the jar holds nothing outside META-INF
      [ -f "$j" ] && { unzip -q -o "$j" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ $scope = compile ] && [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then
      res_args+=(-S "$x/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
# src/main/java holds the app's own Manifest class with the permission aapt writes one for
rm -f $T/generated-sources/r/com/torrero/loadup/Manifest.java

top=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/$T/resources.ap_
android_custom_package=com.torrero.loadup
CONF

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  stubs/iwat/iwat.c -ltesseract -o $T/native/libIWAT.so
