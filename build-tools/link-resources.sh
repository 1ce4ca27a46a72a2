#!/bin/bash
# Compiles the SDK's res/ and the res/ of every unpacked AAR with aapt2 and links them, with the
# manifest and assets, into one resource package. Resources keep the ids that the SDK's own
# R.java gives them (aapt2 --stable-ids); the R.java that aapt2 writes for the SDK's package is
# dropped, the AARs' R classes stay in GEN for the tests.
# Usage: link-resources.sh AARS MAIN_DIR R_JAVA FRAMEWORK_APK OUT_DIR
set -euo pipefail
aars=$1 main=$2 rjava=$3 framework=$4 out=$5
pkg=com.evvodor.game.sdk
flat="$out/flat" gen="$out/generated-r"
rm -rf "$flat" "$gen" && mkdir -p "$flat" "$gen"

links=() packages=()
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && packages+=("$p")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
        links+=(-R "$flat/$name.zip")
    fi
done
aapt2 compile --dir "$main/res" -o "$flat/$pkg.zip"

# R.java's "public static final class T" / "public static int name = 0x..;" -> "pkg:T/name = 0x.."
awk -v pkg="$pkg" '
    /static final class/ { type = $0; sub(/.*class[ \t]+/, "", type); sub(/[ \t{].*/, "", type) }
    /public static int/ && /0x/ {
        line = $0; sub(/.*static int[ \t]+/, "", line); split(line, kv, /[ \t]*=[ \t]*/)
        name = kv[1]; id = kv[2]; sub(/;.*/, "", id)
        if (type == "style") gsub(/_/, ".", name)
        print pkg ":" type "/" name " = " id
    }' "$rjava" > "$out/stable-ids.txt"

extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$out/resources.ap_" --manifest "$main/AndroidManifest.xml" -I "$framework" \
    "${links[@]}" -R "$flat/$pkg.zip" --auto-add-overlay --no-version-vectors \
    -A "$main/assets" --java "$gen" --extra-packages "$extra" --stable-ids "$out/stable-ids.txt"
rm -f "$gen/${pkg//.//}/R.java"
