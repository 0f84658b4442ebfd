#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources).
#  1. explodes every AAR listed by dependency:build-classpath (target/aar/{main,test}.list)
#  2. puts their classes.jar (+ libs/*.jar) contents into target/classes (main) or
#     target/test-classes (test-only AARs such as androidx.test:monitor)
#  3. runs Debian's aapt (v1) over src/main/res + every AAR's res/:
#     R.java for the app package, the extra packages and every AAR package -> target/generated-sources/r
#     compiled resources (+ src/main/assets) -> target/robolectric/resources.ap_
#  4. writes com/android/tools/test_config.properties (Robolectric's build-system API) into target/test-classes
# Usage: tools/android-res.sh <basedir> <build dir> <extra packages, colon-separated>
set -euo pipefail
BASEDIR=$1; TARGET=$2; EXTRA=${3:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null && [ -f "$FRAMEWORK_RES" ] ||
  { echo "[android-res] needs Debian's aapt: apt-get update && apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
GEN=$TARGET/generated-sources/r
APK=$TARGET/robolectric/resources.ap_
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes

explode() { # $1 = list file, $2 = dir to explode into, $3 = classes dir
  local list=$1 out=$2 dest=$3 aar d
  rm -rf "$out"; mkdir -p "$out" "$dest"
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    d=$out/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
    true
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
explode "$TARGET/aar/main.list" "$TARGET/aar/main" "$CLASSES"
explode "$TARGET/aar/test.list" "$TARGET/aar/test" "$TEST_CLASSES"

# aapt v1 does not know aapt2's <id name="x"/> shorthand (lifecycle, savedstate AARs use it)
find "$TARGET/aar/main" -path '*/res/values*' -name '*.xml' -print0 |
  xargs -0 -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'

# androidx.core >= 1.7 declares android:lStar (API 31), unknown to Debian's API 29 framework-res:
# drop it here and give R the field the library bytecode reads (same slot as app:lStar, below)
find "$TARGET/aar/main" -path '*/res/values*' -name '*.xml' -print0 |
  xargs -0 -r sed -i -E '/<attr name="android:lStar"[[:space:]]*\/>/d'

args=(package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$APK")
[ -d "$BASEDIR/src/main/res" ] && args+=(-S "$BASEDIR/src/main/res")
pkgs=$EXTRA
for d in "$TARGET"/aar/main/*/; do          # library res: lower priority than the app's
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "${d%/}/res"); pkgs=${pkgs:+$pkgs:}$pkg
  elif [ -s "$d/R.txt" ]; then
    pkgs=${pkgs:+$pkgs:}$pkg
  fi
done
[ -n "$pkgs" ] && args+=(--extra-packages "$pkgs")
[ -d "$BASEDIR/src/main/assets" ] && args+=(-A "$BASEDIR/src/main/assets")

rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
echo "[android-res] $AAPT ${args[*]}"
"$AAPT" "${args[@]}"

{ grep -rl 'int ColorStateListItem_lStar' "$GEN" || true; } | xargs -r sed -i -E \
  's#(public static (final )?int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar=\3;#'

CFG=$TEST_CLASSES/com/android/tools/test_config.properties
mkdir -p "$(dirname "$CFG")"
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$MANIFEST" "$APK" "$app_pkg" > "$CFG"
echo "[android-res] wrote $CFG"
