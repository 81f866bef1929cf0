#!/usr/bin/env bash
# Build step run by maven-antrun in generate-sources: unpacks the AARs that dependency:copy-dependencies
# left in target/aars/<scope>, puts their classes on the main (or test) class path, and runs Debian's
# aapt once to make R.java for the app and for every AAR with resources, plus the resources apk that
# Robolectric loads.
set -euo pipefail
cd "$1"
framework_res="$2"
target=target
rm -rf "$target/aar-unpacked" "$target/generated-sources/aapt"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/aapt"
res_args=()
packages=()
for scope_dir in "$target"/aars/*/; do
  scope=$(basename "$scope_dir")
  dest="$target/classes"
  [ "$scope" = test ] && dest="$target/test-classes"
  for aar in "$scope_dir"*.aar; do
    [ -f "$aar" ] || continue
    out="$target/aar-unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*'
    done
    [ "$scope" = test ] && continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
    if [ -d "$out/res" ]; then
      # aapt v1 does not know the short <id name="x"/> form.
      find "$out/res" -name '*.xml' -path '*/values*' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$out/res")
      packages+=("$package")
    elif [ -s "$out/R.txt" ]; then
      packages+=("$package")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$framework_res" \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  -J "$target/generated-sources/aapt" -F "$target/princess.apk" \
  --extra-packages "$extra"
