#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): unpacks the AndroidX AARs that
# maven-dependency-plugin copied (their classes onto the class path, their res for aapt),
# makes R and target/app.ap_ with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
pkgs=()

# unpack <folder of AARs> <classes folder> <1: hand their resources to aapt>
unpack() {
    local aar d j
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="$T/aar-x/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2"
        done
        if [ "$3" = 1 ] && { [ -d "$d/res" ] || [ -s "$d/R.txt" ]; }; then
            [ -d "$d/res" ] && res+=(-S "$d/res")
            pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
}
unpack "$T/aar" "$T/classes" 1
unpack "$T/aar-test" "$T/test-classes" 0
rm -f "$T/classes/module-info.class" "$T/test-classes/module-info.class"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FRAMEWORK" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/app.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.rentero.trueda.server
EOF
