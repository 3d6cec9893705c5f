#!/bin/bash
# Build step run by Maven (exec-maven-plugin): puts the classes of the AAR libraries on the class
# path, makes R classes and the resource table with Debian's aapt, and tells Robolectric where
# they are. Arguments: the build directory and Android's framework-res.apk.
set -e
target="$1"
framework="$2"
cd "$(dirname "$0")/.."
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r"
res_args=(-S src/main/res)
packages=com.bratanor:com.lorriria.face
for file in "$target"/aar-test/*.aar; do
    mkdir -p "$target/test-classes"
    unzip -p "$file" classes.jar > "$file.jar" && unzip -qo "$file.jar" -d "$target/test-classes" -x 'META-INF/*'
done
for file in "$target"/aar/*.aar; do
    aar="${file%.aar}"
    if [ ! -d "$aar" ]; then
        unzip -qo "$file" -d "$aar" >/dev/null
        # aapt reads ids declared as items only, takes no format for a framework attribute, and
        # wants an id that a layout names before it is defined written as a new one
        if [ -d "$aar/res" ]; then
            find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
            find "$aar/res" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
        [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1 || true
    fi
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" \
    --custom-package com.evrivel --extra-packages "$packages" \
    -F "$target/classes/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/classes/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.evrivel
PROPS
