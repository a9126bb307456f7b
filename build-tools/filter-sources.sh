#!/usr/bin/env bash
# Copies (hard links) <src> to <dest> without the files named in the pom's exclude list, so that kotlinc
# (which has no exclude option) and javac compile the same set:
#   filter-sources.sh <src dir> <dest dir> "<paths relative to src, separated by white space>"
set -euo pipefail
SRC=${1:?src}; DEST=${2:?dest}; EXCLUDES=${3:-}
rm -rf "$DEST"; mkdir -p "$DEST"; cp -al "$SRC"/. "$DEST"/
n=0
for f in $EXCLUDES; do
  [ -e "$DEST/$f" ] || { echo "filter-sources.sh: excluded file not found: $f" >&2; exit 1; }
  rm -f "$DEST/$f"; n=$((n+1))
done
echo "filter-sources.sh: $n files left out of the build"
