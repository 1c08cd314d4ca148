#!/bin/bash
# Run by exec-maven-plugin at generate-sources from the project's root, after maven-dependency-plugin
# copied the .aar files to target/aars (main) and target/test-aars (tests):
# 1) AAR classes -> target/classes / target/test-classes, so that javac and surefire see them;
# 2) Debian's aapt v1: app res + AAR res -> R.java (app + library packages) and target/resources.ap_.
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  case $aar in $T/test-aars/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  rm -rf "$out/META-INF"
  case $aar in $T/test-aars/*) continue ;; esac
  # aapt v1 reads neither <id name=x/> (aapt2 syntax) nor android:lStar (API 31, not in the API 29
  # framework-res.apk): a local float attr android_lStar keeps the R field that androidx.core reads.
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  [ -d "$d/res" ] && res+=(-S "$d/res")
  # a library with a non-empty R.txt uses its own R class: generate one for it
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FW" "${res[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J $T/generated-sources/r -F $T/resources.ap_
