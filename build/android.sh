#!/usr/bin/env bash
# The Android build steps Maven lacks, called from pom.xml:
#   unpack     - unzips each AAR, puts its classes on the main (or test) classpath and lists the
#                library manifests for the manifest merger (target/aar.properties)
#   aapt FRAME - makes R for the app, its customs package and each library, and the compiled
#                resources (target/resources.ap_) that Robolectric loads
set -euo pipefail
cd "$(dirname "$0")/.."
T=target

unpack() { # dir-of-aars classes-dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="${aar%.aar}"
        if [ ! -d "$d" ]; then
            mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
        fi
        mkdir -p "$2"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}

case "$1" in
unpack)
    unpack $T/aar $T/classes
    unpack $T/aar-test $T/test-classes
    manifests=$(ls $T/aar/*/AndroidManifest.xml | paste -sd:)
    echo "aar.manifests=$manifests" > $T/aar.properties
    ;;
aapt)
    res=(-S src/main/res)
    pkgs=iq.alkafeel.smartschools.customs
    for d in $T/aar/*/; do
        if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    done
    assets=()
    if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
    mkdir -p $T/generated-sources/r
    aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml "${res[@]}" \
        "${assets[@]}" -I "$2" --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
    ;;
esac
