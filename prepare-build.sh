#!/usr/bin/env bash
# Maven puts no AAR on a class path and has no aapt: this unpacks the AARs that antrun copied to
# target/aar, puts their classes on the class path, makes their res/ readable by Debian's aapt 1 and
# links it with src/main/res into R classes and target/resources.ap_ (for Robolectric). It also makes
# the TLS key of the stand-in server (stubs/) and a trust store that holds its certificate.
set -euo pipefail
t=target
rm -rf $t/aar-x && mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar) d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$t/classes
  case $name in monitor-*|espresso-idling-resource-*) out=$t/test-classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
if [ ! -f $t/stub-trust.p12 ]; then
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -dname CN=localhost -validity 3650 \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore $t/stub-tls.p12 -storepass changeit
  keytool -exportcert -alias localhost -keystore $t/stub-tls.p12 -storepass changeit -file $t/stub-tls.cer
  keytool -importcert -noprompt -alias localhost -file $t/stub-tls.cer -storetype PKCS12 \
    -keystore $t/stub-trust.p12 -storepass changeit
fi
