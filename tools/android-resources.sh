#!/usr/bin/env bash
# Unpacks the aar dependencies, makes R with Debian's aapt from src/main/res and the aars' res,
# packs the resources Robolectric reads, and puts OpenCV's native library for this machine on
# target/native under the name the app loads. Run by Maven at generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$(pwd)/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/native"

res_args=()
packages=()
unpack() { # $1 aar dir, $2 classes dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$T/aar-x/$name"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

extra=$(IFS=:; echo "${packages[*]}:com.elromex.starcommon")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$extra"

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.elromex.starfax
PROPS

case "$(uname -m)" in
    aarch64|arm64) arch=ARMv8 ;;
    *) arch=x86_64 ;;
esac
unzip -qjo "$T"/opencv/opencv-*.jar "nu/pattern/opencv/linux/$arch/libopencv_java490.so" -d "$T/native"
mv -f "$T/native/libopencv_java490.so" "$T/native/libopencv_java3.so"
