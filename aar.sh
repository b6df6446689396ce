#!/bin/bash
# Run by Maven before javac: unpacks the AARs that Maven copied (classes.jar of the app's into
# target/classes, of the tests' into target/aar/test-classes), then runs aapt over the app's resources
# and the AARs': R.java for javac, the resource apk and test_config.properties for Robolectric.
set -e
t=target; res=(-S src/main/res); pkgs=()
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for a in $t/aar/test/*.aar; do
  n=$(basename $a .aar); d=$t/aar/x/$n; dest=$t/aar/test-classes
  mkdir -p $d && unzip -qo $a -d $d
  if [ -f $t/aar/main/$n.aar ]; then
    dest=$t/classes
    [ -d $d/res ] && res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  fi
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $dest
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${pkgs[*]}") \
  -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.drarivio.ebookconverter\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
