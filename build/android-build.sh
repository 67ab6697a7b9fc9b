#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks the AARs and puts their classes on the class
# paths, makes R and target/resources.ap_ with aapt, and builds the RTADec stand-in with gcc.
# Arguments: the framework-res.apk for aapt -I, and java.home for the JNI headers.
set -euo pipefail
framework_res=$1
java_home=$2
mkdir -p target/generated-sources/r target/classes target/test-classes target/native
res=()
pkgs=''
for kind in main test; do
  for aar in target/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    out=target/classes
    [ $kind = test ] && out=target/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -qo "$jar" -d $out -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ $kind = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "${pkgs#:}" -A src/main/assets -I "$framework_res" \
  -F target/resources.ap_
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o target/native/libRTADec.so stubs/rtadec/rtadec.c
