#!/usr/bin/env bash
# Build step (Maven generate-sources): filters the sources by src-excludes.txt, unzips the AARs'
# classes onto the class path, and runs Debian's aapt over the app's and the AARs' resources to
# make R and the resource package that Robolectric reads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
cd "$root"

# 1. The sources in the build: every file under src/main/java but those that src-excludes.txt names.
rm -rf "$t/src-main"; mkdir -p "$t/src-main"
mapfile -t pats < <(sed -e 's/#.*//' -e 's/[[:space:]]*$//' src-excludes.txt | grep -v '^$' || true)
while IFS= read -r f; do
  rel=${f#src/main/java/}
  for p in "${pats[@]}"; do [[ $rel == $p ]] && continue 2; done
  mkdir -p "$t/src-main/$(dirname "$rel")"
  ln -s "$root/$f" "$t/src-main/$rel"
done < <(find src/main/java -type f \( -name '*.java' -o -name '*.kt' \))

# 2. The AARs: classes.jar and libs/*.jar onto the class path (test-only ones onto the test class path).
unpack() { # aar, classes dir
  local n; n=$(basename "$1" .aar)
  [ -f "$t/aar/$n/.done" ] && [ -f "$2/.aar-$n" ] && return
  rm -rf "$t/aar/$n"; mkdir -p "$t/aar/$n" "$2"
  unzip -qo "$1" -d "$t/aar/$n"
  for j in "$t/aar/$n/classes.jar" "$t/aar/$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; rm -f "$2/META-INF/MANIFEST.MF"; fi
  done
  touch "$t/aar/$n/.done" "$2/.aar-$n"
}
for a in "$t"/aar-main/*.aar; do unpack "$a" "$t/classes"; done
for a in "$t"/aar-test/*.aar; do
  [ -f "$t/aar-main/$(basename "$a")" ] || unpack "$a" "$t/test-classes"
done

# 3. Resources: the app's and each AAR's, one aapt run.
res=(-S src/main/res); pkgs=()
for d in "$t"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    { grep -rl "<id name=" "$d/res" 2>/dev/null || true; } | xargs -r sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g'
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
fw=/usr/share/android-framework-res/framework-res.apk
# androidx.core needs android:lStar (API 31), which Debian's framework-res lacks: a tiny framework package adds it.
mkdir -p "$t/fwx/res/values"
cat > "$t/fwx/res/values/attrs.xml" <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$t/fwx/AndroidManifest.xml"
aapt package -f -x -M "$t/fwx/AndroidManifest.xml" -S "$t/fwx/res" -I "$fw" -F "$t/fwx.apk" 2> "$t/aapt-fwx.log"
rm -rf "$t/generated-sources/r-all" "$t/generated-sources/r-app" "$t/generated-sources/r-lib"
mkdir -p "$t/generated-sources/r-all"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$fw" -I "$t/fwx.apk" -J "$t/generated-sources/r-all" --extra-packages "$extra" -F "$t/resources.ap_" 2> "$t/aapt.log"; then
  grep -v '^ResourceType' "$t/aapt.log" >&2; exit 1
fi
mkdir -p "$t/generated-sources/r-app/org/solbevan" "$t/generated-sources/r-lib"
mv "$t/generated-sources/r-all/org/solbevan/messenger" "$t/generated-sources/r-app/org/solbevan/"
cp -r "$t/generated-sources/r-all/." "$t/generated-sources/r-lib/"
rm -rf "$t/generated-sources/r-all"

# 4. Where Robolectric finds the manifest and the resources.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<X
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=org.solbevan.messenger
X
