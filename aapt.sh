#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, and aapt links
# their resources with the app's into target/resources.apk, writing the library R classes.
set -e
t=target framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar-x; mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res) packages=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
  fi
done
# aapt v1 reads neither <id name="x"/> nor android:lStar (API 31).
sed -i -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' -e '/<attr name="android:lStar"\/>/d' \
  $t/aar-x/*/res/values*/*.xml
extra=$(printf '%s\n' "${packages[@]:1}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I $framework \
  -J $t/generated-sources/r -F $t/resources.apk --custom-package "${packages[0]}" --extra-packages "$extra"
# core's code reads the index of android:lStar, stripped above: it gets that of lStar.
sed -i 's/^\(.*ColorStateListItem_\)lStar\( *=.*\)$/&\n\1android_lStar\2/' $(grep -rl ColorStateListItem_lStar $t/generated-sources/r)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.zalvemex.app.mycarinfo\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.apk" > $t/test-classes/com/android/tools/test_config.properties
