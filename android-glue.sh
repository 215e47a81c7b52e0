#!/usr/bin/env bash
# Android glue for the Maven build (run by exec-maven-plugin in generate-sources, from the project dir):
#  1. puts the classes.jar of every AAR that maven-dependency-plugin copied into target/aar/{main,test}
#     onto the class path, by unpacking it into target/classes (main) or target/test-classes (test);
#  2. runs Debian's aapt over src/main/res plus every AAR's res/ to make R.java (app package plus
#     each library package, same ids) and a resource APK (target/resources.ap_), and compiles R.java;
#  3. writes com/android/tools/test_config.properties so Robolectric (binary resources) finds them.
set -euo pipefail
command -v aapt >/dev/null && command -v unzip >/dev/null ||
  { echo "android-glue.sh: needs Debian's aapt and unzip: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/test-manifest" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_dirs=() lib_pkgs=()
for scope in main test; do
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    x=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$dest"
    if [ -d "$x/res" ]; then
      # aapt (v1) does not know aapt2's shorthand <id name="..."/>, and Debian's framework-res
      # (API 29) lacks android:lStar (API 31): rewrite the one, drop the other.
      find "$x/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"[ ]*/>#<item name="\1" type="id"/>#g' \
        -e 's#<attr name="android:lStar"[ ]*/>##g' -e 's# android:lStar="[^"]*"##g' {} +
      res_dirs+=(-S "$x/res")
    fi
    # a library whose R.txt is not empty gets its own R class (same ids as the app's)
    [ -s "$x/R.txt" ] && lib_pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  done
done
extra=$(IFS=:; echo "${lib_pkgs[*]}")
# The manifest the tests see: the app's plus what ui-test-manifest would merge in (ComponentActivity,
# so that createComposeRule() can launch it). Robolectric reads it from the resource APK.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>#' \
  src/main/AndroidManifest.xml > "$T/test-manifest/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -M "$T/test-manifest/AndroidManifest.xml" -S src/main/res "${res_dirs[@]}" \
  -I "$FRAMEWORK_RES" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/test-manifest/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
