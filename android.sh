#!/bin/sh
# Android build steps that Maven has no plugin for (called by pom.xml in generate-sources):
# unpacks the AARs into the class folders, then makes R and the resource package with Debian's aapt.
# Usage: android.sh <project dir> <target dir>
set -e
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resdirs=""
packages=""
for scope in main test; do
  for aar in "$target/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/unpacked/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      if [ "$scope" = main ]; then classes="$target/classes"; else classes="$target/test-classes"; fi
      unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    if [ "$scope" = main ]; then
      [ -d "$dir/res" ] && resdirs="$resdirs -S $dir/res"
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $resdirs \
  -I "$framework" --extra-packages "br.com.sellara.standardlibrary$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Robolectric finds the app's resources through this file on the test class path.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.sellara.videosengracadoswhatsapptopbr
EOF
