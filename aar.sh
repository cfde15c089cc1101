#!/bin/sh
# Run by the pom in generate-sources. Maven puts no AAR on a class path: this unpacks the AARs
# copied to target/aar, puts their classes in target/classes, links their resources with the
# example app's (src/test) by aapt into target/resources.ap_, compiles the R classes and tells
# Robolectric where the app's manifest and resources are.
set -e
cd "$(dirname "$0")"
t=target
res=""
pkgs=""
mkdir -p $t/classes $t/r $t/test-classes/com/android/tools
for aar in $t/aar/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/test/AndroidManifest.xml -S src/test/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -F $t/resources.ap_ -J $t/r
javac -nowarn -d $t/classes $(find $t/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/test/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.fendatec.cordova.example
END
