#!/usr/bin/env bash
# Run by the build (pom.xml) in target/: unpacks the AARs' classes, makes R and the resource apk
# with Debian's aapt, and writes the test config through which Robolectric finds them.
set -e
base=$1
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes test-classes/com/android/tools generated-sources/r
res=''; pkgs=''
for a in aar/*.aar; do
  n=aar-x/$(basename "$a" .aar); mkdir -p "$n"; unzip -qo "$a" -d "$n"
  case $a in *androidx.test*) out=test-classes;; *) out=classes;; esac
  if [ -f "$n/classes.jar" ]; then unzip -qo "$n/classes.jar" -d $out -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d "$n/res" ]; then res="$res -S $n/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r --extra-packages "${pkgs#:}" -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.fenbetix.dekhbhai\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
