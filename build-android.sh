#!/usr/bin/env bash
# Called by the pom (generate-sources): unzips the support library AARs onto the class path, turns
# src/main/aidl into Java, makes R and the resource package with aapt, and writes the file through
# which Robolectric finds the app. Usage: build-android.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
T=$1; FRAMEWORK=$2; S=(); P=
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/generated-sources/aidl"
for a in "$T"/aars/*.aar; do
    d=$T/aar/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]; fi
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        S+=(-S "$d/res"); P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
find src/main/aidl -name '*.aidl' | xargs -r grep -l 'interface' \
    | xargs -r -n1 aidl --lang=java -I src/main/aidl -o "$T/generated-sources/aidl"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
    --extra-packages "${P#:}" $([ -d src/main/assets ] && echo -A src/main/assets) -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.sonyericsson.video\n' \
    "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
