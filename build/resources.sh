#!/usr/bin/env bash
# Build step (generate-sources): puts each unpacked AAR's classes on the class path, links src/main/res with the
# AARs' res/ by Debian's aapt2, every resource keeping the id that the given R.java holds, generates the libraries'
# R classes, and points Robolectric at the linked apk and manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
PKG=com.dalsafen.duplicatecontactfixer
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/res-compiled $T/generated-sources/r && mkdir -p $T/res-compiled $T/generated-sources/r $T/classes \
  $T/test-classes/com/android/tools

# stable ids from the given R.java (styleables are arrays, not resources)
awk -v pkg=$PKG '/static final class/ { type = $5 }
  type != "styleable" && /public static int [A-Za-z0-9_]+ = [0-9]+;/ {
    name = $4; id = $6; sub(/;/, "", id); printf "%s:%s/%s = 0x%08x\n", pkg, type, name, id }' \
  src/main/java/com/dalsafen/duplicatecontactfixer/R.java > $T/res-compiled/ids.txt

aapt2 compile --dir src/main/res -o $T/res-compiled/app.zip
libs=() packages=()
for file in $T/aars/*.aar; do
  name=$(basename "$file" .aar) aar=$T/aars/$name
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    aapt2 compile --dir "$aar/res" -o "$T/res-compiled/$name.zip"
    libs+=(-R "$T/res-compiled/$name.zip")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && packages+=("$p")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o $T/app.apk -I $FRAMEWORK --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --java $T/generated-sources/r --auto-add-overlay --stable-ids $T/res-compiled/ids.txt \
  $T/res-compiled/app.zip "${libs[@]}" --extra-packages "$extra"
rm -f $T/generated-sources/r/com/dalsafen/duplicatecontactfixer/R.java   # the given R.java stays the app's R

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
PROPS
