#!/usr/bin/env bash
# Unpacks the AAR dependencies into target/classes, then runs aapt v1 once to make R.java for the
# app and every library package, and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
target=target
gen=$target/generated-sources/r
unpacked=$target/aar
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/assets" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects a format on android: attributes inside styleables, and ids referred to
        # with @id/ before they are declared.
        find "$dir/res" -path '*/values*/*.xml' -exec \
            sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# AARs that only the tests use (androidx.test) go to the test classes.
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] && continue
    unzip -q -o -j "$aar" classes.jar -d "$unpacked/test"
    unzip -q -o "$unpacked/test/classes.jar" -d "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$target/resources.ap_"

printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(pwd)/$target/resources.ap_" \
    "$(pwd)/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
