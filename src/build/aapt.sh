#!/bin/sh
# Makes R (for the program's packages and each AAR's) and the resource APK that Robolectric reads, from
# src/main/res and the resources of the AARs that the build unzipped into target/aars/*.aar.d.
# Usage: aapt.sh BASEDIR FRAMEWORK_RES R_DIR RESOURCE_APK
set -e
base=$1; framework=$2; rdir=$3; apk=$4
res="-S $base/src/main/res"
packages=com.samsung.android.authfw.common:com.samsung.android.authfw.fido
for d in "$base"/target/aars/*.aar.d; do
    [ -d "$d/res" ] || continue
    # Debian's aapt and framework-res are older than these libraries: an attribute that framework-res lacks
    # can't be compiled, and an id is written in aapt's older form
    grep -rl 'android:lStar' "$d/res" | xargs -r sed -i '/android:lStar/d'
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|'
    res="$res -S $d/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
mkdir -p "$rdir"
exec aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res -I "$framework" \
    -J "$rdir" -F "$apk" --extra-packages "$packages"
