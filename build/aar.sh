#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): unpacks every AAR listed in target/aars.txt, puts its
# classes on the class path (test scope: test-classes), and compiles the app's resources with its
# res/ through Debian's aapt into R classes and target/resources.ap_, which Robolectric loads.
set -euo pipefail
t=target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
while IFS=: read -r _ _ _ _ scope file; do
  dir="$t/aar/$(basename "$file" .aar)"
  rm -rf "$dir" && unzip -qo "$file" -d "$dir"
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done < <(grep '\.aar$' "$t/aars.txt" | sed 's/^ *//')
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$extra"
echo "android_resource_apk=$(pwd)/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
