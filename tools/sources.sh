#!/bin/bash
# Run by Maven (phase generate-sources); args: <basedir> <build dir>.
# Copies src/main/java and stubs/ into <build dir>/src, leaving out the files that
# tools/excluded.txt names (one path or glob a line, relative to the project root).
set -euo pipefail
B=$(cd "$1" && pwd); T=$2
rm -rf "$T/src"; mkdir -p "$T/src"
cd "$B"
skip() { local f=$1 p; while read -r p; do [ -z "$p" ] || [[ $p == \#* ]] && continue; [[ $f == $p ]] && return 0; done < tools/excluded.txt; return 1; }
find src/main/java stubs -type f \( -name '*.java' -o -name '*.kt' \) | while read -r f; do
  skip "$f" && continue
  rel=${f#src/main/java/}; rel=${rel#stubs/}
  mkdir -p "$T/src/$(dirname "$rel")"; cp "$f" "$T/src/$rel"
done
