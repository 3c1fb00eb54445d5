#!/usr/bin/env bash
# Run by Maven (initialize): unpacks the AARs that target/aar holds, puts their classes on the
# class path (target/classes), runs aapt over the app's and the AARs' resources to make R.java and
# the compiled resource file that Robolectric loads, and makes the backend stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-res $T/classes/com/android/tools $T/generated-sources/r
res_args=(-S src/main/res)
packages=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    mkdir -p "$dir"
    unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x "META-INF/*" -d $T/classes 2>/dev/null || true
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.cyleza.coinmarket
EOF
if [ ! -f $T/backend.p12 ]; then
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=backend.example -ext SAN=dns:backend.example,dns:rewards.example,dns:rewards-api.example \
        -keystore $T/backend.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
    keytool -exportcert -alias backend -keystore $T/backend.p12 -storepass changeit -file $T/backend.cer >/dev/null 2>&1
    keytool -importcert -noprompt -alias backend -file $T/backend.cer -keystore $T/trust.p12 \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
