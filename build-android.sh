#!/usr/bin/env bash
# Called by pom.xml in generate-sources. Unpacks the Android libraries (AARs) that Maven copied,
# puts their classes on the class path, and has Debian's aapt make R (for the app, each library
# and the package that the checked-in binding classes import) and the resources apk, which
# Robolectric reads through com/android/tools/test_config.properties.
# Usage: build-android.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1
framework=$2
root=$(cd "$(dirname "$0")" && pwd)
unpacked="$out/aars-unpacked"
rm -rf "$unpacked" "$out/generated-sources/r"
mkdir -p "$unpacked" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

res_args=()
packages=(com.app.atlasexpressrIdddriver)
for scope in main test; do
  classes="$out/classes"
  [ "$scope" = test ] && classes="$out/test-classes"
  for aar in "$out/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$unpacked/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ "$scope" = main ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ]; then
      # aapt 1 reads neither <id name=.../>, nor format= on android: attributes.
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
      res_args+=(-S "$dir/res")
    fi
  done
done

# Layouts that use @id/x before @+id/x: declare every such id once.
ids="$unpacked/ids/res/values"
mkdir -p "$ids"
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$root/src/main/res" "$unpacked"/*/res 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$ids/ids.xml"

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^android\.deliveryboy\.com$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" -S "$unpacked/ids/res" \
  -A "$root/src/main/assets" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$out/generated-sources/r" \
  -F "$out/resources.ap_"

# The tester build: the same app under the package id that testapp/utils/ExtentionUtils.kt checks.
mkdir -p "$out/test-classes/tester"
sed -e 's/android:name="\./android:name="android.deliveryboy.com./' \
  -e 's/"android\.deliveryboy\.com\(\.provider\)\{0,1\}"/"com.app.testpiwikdeliveryboy\1"/' \
  "$root/src/main/AndroidManifest.xml" > "$out/test-classes/tester/AndroidManifest.xml"
# Its resources apk, whose manifest gives the package that Robolectric runs the app under.
aapt package -f --auto-add-overlay -M "$out/test-classes/tester/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" -S "$unpacked/ids/res" -A "$root/src/main/assets" \
  -I "$framework" -F "$out/test-classes/tester/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=android.deliveryboy.com
EOF
