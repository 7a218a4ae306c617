#!/usr/bin/env bash
# Unpacks each AAR and its classes and compiles the manifest with every AAR's resources by Debian's aapt:
# R sources for the tests, and the resource apk that Robolectric loads.
set -eu
cd target
mkdir -p aar-classes r test-classes/com/android/tools
resources=() packages=()
for file in aar/*.aar; do
    aar=${file%.aar}
    mkdir -p "$aar" && (cd "$aar" && jar xf "../../$file")
    [ -f "$aar/classes.jar" ] && (cd aar-classes && jar xf "../$aar/classes.jar")
    [ -d "$aar/res" ] || continue
    resources+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${resources[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J r -F resources.apk
echo "android_resource_apk=$PWD/resources.apk" > test-classes/com/android/tools/test_config.properties
