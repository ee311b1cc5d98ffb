#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that the build copied to target/aars onto the
# class path, makes R with Debian's aapt from src/main/res and the AARs' res, writes Robolectric's
# test_config.properties, and copies the Kotlin files not in pom.xml's excludes to target/kotlin-src.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/kotlin-src
res=(-S src/main/res) pkgs=()
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  out=$T/classes
  case $(basename "$d") in androidx.test*) out=$T/test-classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}:com.draletro.beauty.res")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.moru.cdfe
P
excluded=$(sed -n 's|.*<exclude>\(.*\.kt\)</exclude>.*|\1|p' pom.xml)
rm -rf $T/kotlin-src && mkdir -p $T/kotlin-src
(cd src/main/java && find . -name '*.kt' | sed 's|^\./||') | while read -r f; do
  grep -qxF "$f" <<<"$excluded" || { mkdir -p "$T/kotlin-src/$(dirname "$f")"; cp "src/main/java/$f" "$T/kotlin-src/$f"; }
done
