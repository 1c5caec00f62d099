#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by the build in generate-sources:
# - unpacks each AAR that Maven copied to TARGET/aar and puts its classes on the class path
#   (androidx.test:monitor, which Robolectric brings, on the test class path only);
# - links the app's resources with the AARs' through Debian's aapt against its framework-res.apk:
#   R.java for the app and for the support packages whose code reads its own R, and the resource
#   package that Robolectric reads in its default (binary) resource mode;
# - tells Robolectric where that package, the manifest and the assets are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
libs=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case $(basename "$dir") in
        monitor-*) out=$target/test-classes ;;
        *) out=$target/classes ;;
    esac
    mkdir -p "$out"
    unzip -qo "$dir/classes.jar" -d "$out"
    if [ -d "$dir/res" ]; then
        libs+=(-S "$dir/res")
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${libs[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.recyclerview \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.elvovex.lagu_dangdut_terbaru_offline
PROPS
