#!/usr/bin/env bash
# Builds a small resource package "android" (id 0x01) holding the public framework resources that
# android-all (the API level Robolectric runs) has and Debian's framework-res.apk (API 29) lacks,
# each at its real public id (read from android-all's android.R$* classes), with a placeholder value.
# Given to aapt as a second -I, it lets AAR res/ that name e.g. android:lStar or
# @android:color/system_accent1_100 compile; at run time Robolectric uses the real framework.
# usage: fw-supplement.sh <android-all.jar> <framework-res.apk> <out dir>   -> <out dir>/fw-supplement.apk
set -euo pipefail
AA=${1:?android-all jar}; FW=${2:?framework-res.apk}; OUT=${3:?out dir}; AAPT=${AAPT:-aapt}
mkdir -p "$OUT/res/values"
# public (flag 0x40000000) resources of the API 29 framework, as "type name" with dots as underscores
"$AAPT" dump resources "$FW" 2>/dev/null | sed -nE 's/^ *spec resource 0x[0-9a-f]+ android:([a-z]+)\/([^:]+): flags=0x(.).*/\1 \2 \3/p' |
  awk '$3 ~ /[4567cdef]/ { n=$2; gsub(/\./,"_",n); print $1" "n }' | sort -u > "$OUT/have.txt"
# every public resource of android-all's android.R, as "type name 0xid"
types=(attr color dimen style string drawable id integer bool array fraction)
javap -constants -cp "$AA" "${types[@]/#/android.R\$}" 2>/dev/null | awk '
  /class android\.R\$/ { t=$0; sub(/.*android\.R\$/,"",t); sub(/[^a-z].*/,"",t); next }
  /static final int .* = / { n=$0; sub(/.*static final int /,"",n); id=n; sub(/ =.*/,"",n); sub(/.*= /,"",id); sub(/;.*/,"",id);
                        printf "%s %s 0x%08x\n", t, n, id }' > "$OUT/all.txt"
awk 'NR==FNR { have[$1" "$2]=1; next } !(($1" "$2) in have)' "$OUT/have.txt" "$OUT/all.txt" > "$OUT/missing.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '{ t=$1; n=$2; if (t=="style") gsub(/_/,".",n)
    if (t=="attr") v="<attr name=\"" n "\"/>"
    else if (t=="color" || t=="drawable") v="<" t " name=\"" n "\">#00000000</" t ">"
    else if (t=="dimen") v="<dimen name=\"" n "\">0dp</dimen>"
    else if (t=="style") v="<style name=\"" n "\" parent=\"\"/>"
    else if (t=="string") v="<string name=\"" n "\">" n "</string>"
    else if (t=="id") v="<item type=\"id\" name=\"" n "\"/>"
    else if (t=="bool") v="<bool name=\"" n "\">false</bool>"
    else if (t=="integer") v="<integer name=\"" n "\">0</integer>"
    else if (t=="array") v="<array name=\"" n "\"><item>0</item></array>"
    else if (t=="fraction") v="<item type=\"fraction\" name=\"" n "\">0%</item>"
    else next
    print "  " v }' "$OUT/missing.txt"
  echo '</resources>'
} > "$OUT/res/values/values.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk '{ t=$1; n=$2; if (t=="style") gsub(/_/,".",n); print "  <public type=\"" t "\" name=\"" n "\" id=\"" $3 "\"/>" }' "$OUT/missing.txt"
  echo '</resources>'
} > "$OUT/res/values/public.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$OUT/AndroidManifest.xml"
"$AAPT" package -f -x -M "$OUT/AndroidManifest.xml" -S "$OUT/res" -F "$OUT/fw-supplement.apk"
echo "fw-supplement.sh: $(wc -l < "$OUT/missing.txt") framework resources added"
