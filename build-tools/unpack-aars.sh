#!/bin/bash
# Unpacks every AAR named in a class-path list (LIST) into AARS/<name>/ and copies the classes of
# its classes.jar and libs/*.jar into CLASSES, so that they can stand on a class path.
# Usage: unpack-aars.sh LIST AARS CLASSES
set -euo pipefail
list=$1 aars=$2 classes=$3
mkdir -p "$aars" "$classes"
tr ':' '\n' < "$list" | while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    dir="$aars/$(basename "$aar" .aar)"
    [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$classes"; fi
    done
done
exit 0
