#!/usr/bin/env bash
# Bound to generate-sources by exec-maven-plugin, after dependency:copy-dependencies has put every AAR in target/aars.
# 1. unzip each AAR; 2. put its classes.jar (and libs/*.jar) classes into target/classes, the only place on
#    both the compile and the test class path that a build step can fill; 3. aapt: R.java for the app and for each
#    library whose classes use their own R, plus the resource APK; 4. test_config.properties for Robolectric.
set -eu
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
base=$(cd "$(dirname "$0")/.." && pwd); t=$base/target; manifest=$base/src/main/AndroidManifest.xml
pkgof() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
res=(-S "$base/src/main/res"); assets=(); extra=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
for aar in "$t"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(pkgof "$d/AndroidManifest.xml")
  if unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -aq "${p//.//}/R\\$"; then extra+=("$p"); fi
done
rm -f "$t/classes/META-INF/MANIFEST.MF"
extras=$(IFS=:; echo "${extra[*]}")
echo "aapt: R for $(pkgof "$manifest") and $extras"
aapt package -f -m --auto-add-overlay -M "$manifest" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" "${assets[@]}" ${extras:+--extra-packages "$extras"} \
  -J "$t/generated-sources/r" -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$t/app.ap_
android_custom_package=$(pkgof "$manifest")
PROPS
