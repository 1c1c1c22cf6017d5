#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the support library's AARs (put in target/aar
# by dependency:copy-dependencies), has Debian's aapt make R and the resources APK from
# the app's and the AARs' resources, and tells Robolectric where the app is.
set -eu
t=$PWD/target
res=() packages=()
for aar in "$t"/aar/compile/*.aar "$t"/aar/test/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  classes=$t/classes
  case $aar in "$t"/aar/test/*) classes=$t/test-classes ;; esac
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
  fi
  if [ "$classes" = "$t/classes" ] && [ -s "$d/R.txt" ]; then
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
apk=$t/resources.ap_
if [ ! -f "$apk" ] || [ -n "$(find src/main/AndroidManifest.xml src/main/res src/main/assets -newer "$apk")" ]; then
  mkdir -p "$t/generated-sources/r"
  aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$apk"
fi
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=ir.vallavio.android.cafe_vallavio.cafe_vallavio
PROPS
