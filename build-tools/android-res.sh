#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin in generate-sources:
#   android-res.sh <basedir> <build dir> <framework-res.apk> <android-all.jar>
# 1. unzips each AAR that maven-dependency-plugin copied to <build>/aar/{main,test}/ into <build>/aar/x/<name>/,
#    rewrites its res/ for aapt v1 (aapt2to1.pl), and unzips its classes.jar and libs/*.jar into
#    <build>/classes (main AARs) or <build>/test-classes (test-only AARs), so they are on the class paths;
# 2. builds <build>/fw-supplement/fw-supplement.apk (fw-supplement.sh): public framework resources newer than
#    Debian's framework-res.apk (API 29), with android-all's ids;
# 3. compiles src/main/res + every AAR's res/ with Debian's aapt into <build>/app-res.apk and the app's R.java,
#    and writes an R.java for each library package (with the symbols of its R.txt) in <build>/generated-sources/aapt;
# 4. writes <build>/test-classes/com/android/tools/test_config.properties, which tells Robolectric
#    where the manifest and the compiled resources (with the assets) are.
set -euo pipefail
BASE=$(cd "${1:?basedir}" && pwd); T=${2:?build dir}; FW=${3:?framework-res.apk}; AA=${4:?android-all jar}
AAPT=${AAPT:-aapt}; HERE=$(cd "$(dirname "$0")" && pwd)
command -v "$AAPT" >/dev/null || { echo "android-res.sh: no aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-res.sh: no $FW: apt-get install -y android-framework-res" >&2; exit 1; }
MANIFEST=$BASE/src/main/AndroidManifest.xml; RES=$BASE/src/main/res; ASSETS=$BASE/src/main/assets
X=$T/aar/x; GEN=$T/generated-sources/aapt
mkdir -p "$X" "$T/classes" "$T/test-classes"

# 1. AARs. If the set of AARs changed since the last run, start the class folders afresh.
list=$(cd "$T/aar" && ls main test 2>/dev/null | tr '\n' ' ')
if [ "$list" != "$(cat "$X/.list" 2>/dev/null)" ]; then
  rm -rf "$X" "$T/classes" "$T/test-classes"; mkdir -p "$X" "$T/classes" "$T/test-classes"
fi
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$X/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    if [ -d "$d/res" ]; then find "$d/res" -name '*.xml' | perl "$HERE/aapt2to1.pl"; fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
done
echo "$list" > "$X/.list"

# 2. framework resources newer than API 29
SUP=$T/fw-supplement/fw-supplement.apk
[ -f "$SUP" ] || bash "$HERE/fw-supplement.sh" "$AA" "$FW" "$T/fw-supplement" >/dev/null

# 3. aapt: the app's res first (it wins), then each main AAR's res; R.java for the app package, R.txt for all
pkg() { grep -o 'package="[^"]*"' "$1" | head -1 | sed 's/package="\(.*\)"/\1/'; }
APP_PKG=$(pkg "$MANIFEST")
S=(-S "$RES")
for aar in "$T/aar/main"/*.aar; do
  [ -e "$aar" ] || continue
  d=$X/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); fi
done
A=(); [ -d "$ASSETS" ] && A=(-A "$ASSETS")
rm -rf "$GEN"; mkdir -p "$GEN"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${S[@]}" "${A[@]}" -I "$FW" -I "$SUP" \
  -J "$GEN" --output-text-symbols "$T" -F "$T/app-res.apk" \
  2> >(grep -vE 'is beyond type entryCount|entry count inconsistent|is larger than entry count|Package not found for resource #0101' >&2)
# Each library reads its own R (e.g. androidx.appcompat.R.styleable.Toolbar): write one per AAR whose R.txt is
# not empty, holding only the symbols of that R.txt, with the ids aapt gave them in <build>/R.txt.
n=0
for aar in "$T/aar/main"/*.aar; do
  [ -e "$aar" ] || continue
  d=$X/$(basename "$aar" .aar)
  [ -s "$d/R.txt" ] || continue
  p=$(pkg "$d/AndroidManifest.xml"); [ "$p" = "$APP_PKG" ] && continue
  out=$GEN/${p//.//}/R.java; mkdir -p "$(dirname "$out")"
  awk -v pkg="$p" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[k] = v; next }
    { k = $2 " " $3; if (!(k in id)) { missing++; next }
      t = $2; if (!(t in seen)) { seen[t] = 1; types[++nt] = t }
      v = id[k]; if ($1 == "int[]") { gsub(/[{}]/, "", v); v = "{" v "}" }
      body[t] = body[t] "    public static " $1 " " $3 " = " v ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (i = 1; i <= nt; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
          print "}"
          if (missing) printf "android-res.sh: %s: %d symbols of its R.txt not in the app R.txt\n", pkg, missing > "/dev/stderr" }
  ' "$T/R.txt" "$d/R.txt" > "$out"
  n=$((n+1))
done

# 4. Robolectric 4.18.1 reads these three keys (assets come from the apk: aapt -A put them there)
P=$T/test-classes/com/android/tools; mkdir -p "$P"
cat > "$P/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/app-res.apk
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: R.java for $APP_PKG and $n library packages; $T/app-res.apk"
