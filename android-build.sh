#!/bin/bash
# Called by maven-antrun-plugin in generate-sources.
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aar-files/{main,test}/
#     into target/aar/{main,test}/<groupId>.<artifactId>/ and extracts its classes.jar (and libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test AARs): that puts them on javac's
#     and surefire's class paths;
#  2. runs Debian's aapt (Android 10) over src/main/res + every main AAR's res/: writes R.java for
#     the app and for every AAR package, and the binary resources apk Robolectric loads;
#  3. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
# Usage: android-build.sh <project basedir> <project build dir> <jar tool>
set -euo pipefail
BASE=$1
OUT=$2
JAR=${3:-jar}
FW=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FW" ]; then
  if [ "$(id -u)" = 0 ]; then
    echo "android-build.sh: installing Debian's aapt and android-framework-res" >&2
    apt-get update -qq >&2
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
  else
    echo "android-build.sh: run 'apt-get install aapt android-framework-res' first" >&2
    exit 1
  fi
fi

# extract_jar <jar> <dest dir>: extracts a jar's classes, leaving out META-INF
extract_jar() {
  local tmp
  tmp=$(mktemp -d "$OUT/tmp-jar.XXXXXX")
  (cd "$tmp" && "$JAR" xf "$1")
  rm -rf "$tmp/META-INF"
  mkdir -p "$2"
  cp -a "$tmp/." "$2/"
  rm -rf "$tmp"
}

# 1. unpack the AARs
unpack() {   # unpack <kind: main|test> <classes dest>
  local f n d
  for f in "$OUT/aar-files/$1"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    d=$OUT/aar/$1/$n
    if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && "$JAR" xf "$f")
      [ -f "$d/classes.jar" ] && extract_jar "$d/classes.jar" "$2"
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && extract_jar "$j" "$2"; done
      touch "$d/.done"
    fi
  done
}
unpack main "$OUT/classes"
unpack test "$OUT/test-classes"

# 2. aapt. -S order is precedence (first wins): the app, then libraries before what they depend on.
AARS=$OUT/aar/main
ORDER="design appcompat-v7 recyclerview-v7 cardview-v7 transition coordinatorlayout support-media-compat support-compat"
DIRS=()
for a in $ORDER; do d=$AARS/com.android.support.$a; [ -d "$d" ] && DIRS+=("$d"); done
for d in "$AARS"/*; do
  case " ${DIRS[*]} " in *" $d "*) ;; *) DIRS+=("$d");; esac
done
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "${DIRS[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -I "$FW" \
  -J "$GEN" \
  -F "$OUT/resources.ap_" \
  --extra-packages "$EXTRA"
{ set +x; } 2>/dev/null
# the manifest's <permission> makes aapt write com.norlavik.Manifest, which the app already has
rm -f "$GEN/com/norlavik/Manifest.java"

# 3. Robolectric's build-system config
CFG=$OUT/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.norlavik
PROPS
