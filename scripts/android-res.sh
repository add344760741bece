#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, makes the R classes and the resource apk with Debian's aapt,
# and writes Robolectric's test_config.properties. Called by pom.xml in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res_args=() pkgs=()
unpack() { # aar, folder that takes its classes
  local aar=$1 dir=$t/aar/$(basename "$1" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x "META-INF/*" 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
}
for aar in $t/aars/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/test-aars/*.aar; do [ -e "$aar" ] && unpack "$aar" $t/test-classes; done
extra=$(printf '%s\n' "${pkgs[@]}" com.elmemex.base com.sr.cejuyiczclds | grep -v '^com.valrobex.lupingds$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $framework -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$extra" --min-sdk-version 21 --target-sdk-version 29
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.valrobex.lupingds
PROPS
