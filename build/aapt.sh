#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks the AARs that Maven copied to TARGET/aars, puts their
# classes into TARGET/classes (so they are on the compile and test class paths), and builds one resource
# package (TARGET/resources.ap_) and the R classes from the app's res and every AAR's res with Debian's aapt.
# It also writes TARGET/generated-res/values/api_base.xml: the string api_base (com.midetec.appcore's
# API base URL) on the backend at SERVER, the address setting melletix.server.
# Usage: build/aapt.sh TARGET SERVER   (run from the project root; Maven's generate-sources phase calls it)
set -euo pipefail
T=$1
SERVER=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" && mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
mkdir -p "$T/generated-res/values"
cat > "$T/generated-res/values/api_base.xml" <<EOF
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <string name="api_base">http://$SERVER/datingPro/api/</string>
</resources>
EOF
res=(-S src/main/res -S "$T/generated-res")
pkgs=com.midetec.appcore
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# aapt writes a Manifest.java into every R package; com.melletix.Manifest is hand-written.
find "$T/generated-sources/r" -name Manifest.java -delete
