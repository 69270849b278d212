#!/bin/sh
# Android resources for the Maven build, run by Maven in generate-sources: unpacks the AARs that
# copy-dependencies left under target/aars, puts their classes on the class output, and builds R
# and the resource package with Debian's aapt (framework API 29) for the app and every library.
set -e
target=$1
framework=${2:-/usr/share/android-framework-res/framework-res.apk}
base=$(cd "$(dirname "$0")/.." && pwd)
res="-S $base/src/main/res"
packages=""
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
for scope in main test; do
  out=classes
  [ $scope = test ] && out=test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/$out"
    done
    [ $scope = test ] && continue
    if [ -s "$dir/R.txt" ]; then
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
    if [ -d "$dir/res" ]; then
      # aapt 1 predates three forms that aapt2 accepts: <id name=""/>, a format on an android:
      # attribute inside a declare-styleable, and an @id/ used before the @+id/ that defines it.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      res="$res -S $dir/res"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res -I "$framework" \
  --extra-packages "${packages#:}" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=sellanex.extractapk
EOF
