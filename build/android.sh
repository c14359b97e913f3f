#!/bin/sh
# Makes R and the resource package with Debian's aapt: unpacks each support-library AAR, puts its
# classes.jar into target/classes and hands its res/ to aapt.
set -e
cd "$(dirname "$0")/.."
aar=target/aar
res=""
for f in $aar/*.aar; do
  d=${f%.aar}; mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && res="$res -S $d/res"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.v7.cardview \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
