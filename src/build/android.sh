#!/bin/bash
# Build step for the Android parts Maven does not handle: puts the classes of each AAR that
# Maven copied on the class path, and has Debian's aapt make R and the resource package from
# src/main/res and the AARs' resources. Robolectric finds the result through test_config.properties.
set -e
base=$1; out=$2; classes=$3; testclasses=$4
cd "$out"
rm -rf res-aar gen jars && mkdir -p res-aar gen jars "$classes" "$testclasses/com/android/tools"
res=(); extra=()
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d "jars/$name"
  unzip -qo "jars/$name/classes.jar" -d "$classes" -x "META-INF/*" || [ $? = 11 ]
  if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' -d "res-aar/$name"
    res+=(-S "res-aar/$name/res")
  fi
  if [ -n "$(unzip -p "$aar" R.txt 2> /dev/null)" ]; then
    extra+=("$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_ \
  --extra-packages "$(IFS=:; echo "${extra[*]}")"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=com.ralrarix.xl
PROPS
