#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after
# maven-dependency-plugin copied every AAR dependency (transitive ones too) to target/aar/.
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes,
#     which is on both the compile and the test class path;
#  2. aapt compiles src/main/res + every AAR's res/ against the framework resources
#     -> R.java for the app and for every library package (same ids) in
#     target/generated-sources/r, and target/resources.ap_ (manifest, resources, assets);
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources).
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
mkdir -p src/main/assets
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -e "$FRAMEWORK_RES" ] ||
  { echo "need aapt and $FRAMEWORK_RES: apt-get install -y aapt android-framework-res" >&2; exit 1; }
T=${T:-target}
AAR=${AAR:-target/aar}
rm -rf "$T/generated-sources/r" "$T/aar-x"
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=()
for aar in "$AAR"/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets -I "$FRAMEWORK_RES" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=net.obdefen.myojiFamilyTreeNippon
PROPS
