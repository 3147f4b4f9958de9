#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes into target/classes, makes R and the resources apk with Debian's
# aapt, tells Robolectric where they are, and makes the backend stand-in's certificate and hosts file.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

res_args=() pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    # aapt v1 reads neither <id name=".."/> nor format= on android: attributes
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
  fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.selvato.x_drop$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.selvato.x_drop
EOF

# The backend stand-in answers for the app's hosts on this machine: a hosts file for the app's JVM
# and a certificate for all of them, trusted by that JVM.
hosts="www.parcelapp.example api.parcelapp.example www.backend.example www.courier-backend.example
 www.parcel-service.example api.parcel-service.example api.parcel-drop.example maps.google.com"
echo "127.0.0.1 $(echo $hosts)" > $T/hosts
if [ ! -f $T/truststore.jks ]; then
  rm -f $T/backend.jks $T/backend.crt
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -keystore $T/backend.jks -storepass changeit -keypass changeit -alias backend \
    -keyalg EC -groupname secp256r1 -validity 3650 -dname CN=backend -ext "SAN=${san%,}" -storetype JKS 2>/dev/null
  keytool -exportcert -keystore $T/backend.jks -storepass changeit -alias backend -file $T/backend.crt 2>/dev/null
  keytool -importcert -noprompt -keystore $T/truststore.jks -storepass changeit -alias backend \
    -file $T/backend.crt -storetype JKS 2>/dev/null
fi
