#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar (its classes go into target/classes), then
# compiles src/main/res with the unpacked AARs' res/ into one resource table (Debian's aapt2),
# pinning every id that the first commit's R classes give (--stable-ids), and writes the R classes
# of the library packages, plus Robolectric's test_config.properties that points at the table.
# Usage: resources.sh PROJECT_DIR TARGET_DIR
set -euo pipefail
root=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
out=$target/res
gen=$target/generated-sources/r
mkdir -p "$out/compiled" "$gen"

classes=$target/classes
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    python3 -m zipfile -e "$aar" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && python3 -m zipfile -e "$jar" "$classes"
    done
  fi
done
rm -rf "$classes/META-INF"

python3 "$root/build/stable_ids.py" "$root/src/main/java" > "$out/stable-ids.txt"

libs=()
packages=()
for manifest in "$target"/aar/*/AndroidManifest.xml; do
  dir=$(dirname "$manifest")
  name=$(basename "$dir")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)
  [ -n "$package" ] && packages+=("$package")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    if [ ! -f "$out/compiled/$name.zip" ]; then
      aapt2 compile --dir "$dir/res" -o "$out/compiled/$name.zip"
    fi
    libs+=(-R "$out/compiled/$name.zip")
  fi
done

rm -f "$out/compiled/app.zip"
aapt2 compile --dir "$root/src/main/res" -o "$out/compiled/app.zip"

# The app's assets (src/main/assets) go into the table's APK too: Robolectric's asset manager
# reads the app's assets from there.
assets=$root/src/main/assets
asset_args=()
[ -d "$assets" ] && asset_args=(-A "$assets")

extra=$(printf '%s\n' "${packages[@]}" | grep -vx 'com.ixvano.dmagazine' | sort -u | paste -sd: -)
rm -rf "$gen"
mkdir -p "$gen"
aapt2 link -o "$target/resources.ap_" -I "$framework" \
  --manifest "$root/src/main/AndroidManifest.xml" \
  --auto-add-overlay --no-version-vectors \
  --min-sdk-version 21 --target-sdk-version 34 \
  --stable-ids "$out/stable-ids.txt" \
  --extra-packages "$extra" \
  --java "$gen" \
  "${asset_args[@]}" "${libs[@]}" -R "$out/compiled/app.zip"

# The first commit's own R classes stay and are what the code compiles against.
rm -f "$gen/com/ixvano/dmagazine/R.java" "$gen/androidx/recyclerview/R.java"

# The code names ids in annotations (ButterKnife's @BindView(R.id...), @OnClick), which needs them
# constant, as the R of the app's own build had them; the first commit's R.java declares them
# without final. Its ids are compiled here as they stand, made final, into target/classes; the
# maven-compiler-plugin leaves that one file out (pom.xml) and the code compiles against this class.
rfinal=$target/r-final/com/ixvano/dmagazine
mkdir -p "$rfinal"
sed -E 's/^([[:space:]]*public static) int ([A-Za-z0-9_]+[[:space:]]*=)/\1 final int \2/' "$root/src/main/java/com/ixvano/dmagazine/R.java" > "$rfinal/R.java"
javac -nowarn -encoding UTF-8 -proc:none --release 17 -d "$classes" "$rfinal/R.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixvano.dmagazine
PROPS
