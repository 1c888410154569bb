#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path (androidx.test's on the test class path only), and has
# Debian's aapt make R for the app, its libraries and the app packages that use a bare R. For the
# stand-in server (stubs/server) it makes a certificate naming the university hosts, a trust store
# holding it, and a hosts file that resolves those hosts to this machine.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
packages=mu.lab.tunet.ui:mu.lab.now.ui:mu.lab.now.learnHelperUi
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -qo "$aar" -d "$dir"
  if [[ "$name" == androidx.test* ]]; then
    unzip -qo "$dir/classes.jar" -d "$T/test-classes"
    continue
  fi
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$T/classes"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=mu.lab.tunet
CONFIG

HOSTS="net.tsinghua.edu.cn usereg.tsinghua.edu.cn portal.tsinghua.edu.cn info.tsinghua.edu.cn id.tsinghua.edu.cn
  zhjw.cic.tsinghua.edu.cn learn.tsinghua.edu.cn learn.cic.tsinghua.edu.cn"
echo "127.0.0.1 localhost $(echo $HOSTS)" > "$T/hosts"
if [ ! -f "$T/stub-truststore.p12" ]; then
  rm -f "$T/stub-keystore.p12"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=net.tsinghua.edu.cn \
    -ext "SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1" \
    -keystore "$T/stub-keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore "$T/stub-keystore.p12" -storepass changeit -file "$T/stub.cer"
  keytool -importcert -noprompt -alias stub -file "$T/stub.cer" \
    -keystore "$T/stub-truststore.p12" -storetype PKCS12 -storepass changeit
fi
