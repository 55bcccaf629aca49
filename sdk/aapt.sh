#!/bin/sh
# Puts the AARs' classes on the class paths and makes R and the resource apk with aapt:
# ours from src/main, the AARs' res/ beside them (their classes read their own R).
# usage: aapt.sh <root dir> <target dir> <framework-res.apk>
set -e
root=$1; target=$2; android=$3
# classes too: a file taken out of the build must not leave its old class files behind
rm -rf "$target/aar-res" "$target/generated-sources/r" "$target/aar-classes" "$target/classes" "$target/kotlin-classes"
mkdir -p "$target/aar-res" "$target/generated-sources/r" "$target/classes" "$target/aar-classes/test" "$target/test-config/com/android/tools"
res=""; packages=""
[ -d "$root/src/main/res" ] && res="-S $root/src/main/res"
for aar in "$target"/aars/main/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d "$target/aar-res/$name" 2>/dev/null && \
    unzip -qo "$target/aar-res/$name/classes.jar" -d "$target/classes" -x "META-INF/*" || true
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$target/aar-res/$name"
    # aapt 1 knows <item type="id">, not the <id> tag of newer AARs
    sed -i 's/<id name=/<item type="id" name=/' "$target/aar-res/$name"/res/values/*.xml
    res="$res -S $target/aar-res/$name/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/aar-res/$name/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$pkg"
  fi
done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$target/aar-res/$(basename "$aar").jar"
  unzip -qo "$target/aar-res/$(basename "$aar").jar" -d "$target/aar-classes/test" -x 'META-INF/*' || true
done
manifest=$root/src/main/AndroidManifest.xml
assets=$root/src/main/assets
mkdir -p "$assets"
aapt package -f -m --auto-add-overlay ${packages:+--extra-packages $packages} \
  -M "$manifest" $res -A "$assets" -I "$android" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
