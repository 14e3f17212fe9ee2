#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the compile class path and compiles
# their res with the app's: R.java for the app and each library package, and the binary
# resources (resources.ap_) that Robolectric loads.
# Usage: aapt.sh AAR_DIR CLASSES_DIR R_DIR AP_FILE
set -euo pipefail
aars=$1 classes=$2 rdir=$3 ap=$4
mkdir -p "$classes" "$rdir"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  # an empty classes.jar (support-v4's) makes unzip exit 11
  unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$ap"
# the <permission> elements make aapt write a Manifest.java; the app's own one stays
rm -f "$rdir/com/ralvevik/easepool/Manifest.java"
