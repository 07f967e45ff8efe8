#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs onto the class paths and makes R with aapt.
set -euo pipefail
unpack() { # $1 scope folder, $2 classes folder
  for aar in dependency/"$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=aar-$1/$(basename "$aar" .aar)
    mkdir -p "$dir" "$2"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2"; fi
    done
  done
}
unpack compile classes
unpack test test-classes
res=() packages=""
for dir in aar-compile/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1):
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J generated-sources/r -F app.ap_
