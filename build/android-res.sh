#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR dependency into target/aar/main (compile+runtime scope) and target/aar/test
# (test scope only). It
#   1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes or target/test-classes,
#      which javac, kotlinc and surefire all have on their class path;
#   2. runs Debian's aapt over the app's res + manifest and every AAR's res, writing R.java for the
#      app package and for each AAR package (--extra-packages) into target/generated-sources/aapt,
#      and the compiled resources (resources.arsc + binary XML + assets) to
#      target/robolectric/resources.ap_;
#   3. writes com/android/tools/test_config.properties into target/test-classes so that
#      Robolectric (binary resources mode) loads that resource APK and the manifest.
set -euo pipefail

BASEDIR=$(cd "${1:?basedir}" && pwd)
TARGET=${2:?build directory}
APP_PACKAGE=${3:?app package}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
AAR_MAIN=$TARGET/aar/main
AAR_TEST=$TARGET/aar/test
GEN=$TARGET/generated-sources/aapt
OUT=$TARGET/robolectric

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "android-res.sh: $MANIFEST missing" >&2; exit 1; }

# maven-dependency-plugin copied the AAR files as <groupId>.<artifactId>-<version>.aar; each is
# unzipped into a directory of the same name without .aar (again only when the .aar is newer).
unpack_aars() { # $1 = directory of .aar files
  local a d
  [ -d "$1" ] || return 0
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qq -o "$a" -d "$d"
      # aapt (v1) does not know the <id name="x"/> shorthand that AARs built by AGP/aapt2 use
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec \
          sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
      fi
      touch "$d"
    fi
  done
}
unpack_aars "$AAR_MAIN"
unpack_aars "$AAR_TEST"
aar_dirs() { [ -d "$1" ] && find "$1" -mindepth 2 -maxdepth 2 -name AndroidManifest.xml -printf '%h\n' | LC_ALL=C sort; return 0; }

extract_classes() { # $1 = unpacked AARs root, $2 = class output dir
  mkdir -p "$2"
  local d j
  for d in $(aar_dirs "$1"); do
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$2"; fi
    done
  done
  # a module descriptor would turn the class directory into a module for javac
  rm -f "$2/module-info.class" "$2/META-INF/MANIFEST.MF"
  rm -rf "$2/META-INF/versions"
}
extract_classes "$AAR_MAIN" "$TARGET/classes"
extract_classes "$AAR_TEST" "$TARGET/test-classes"

# Resources: the app's own first (the first -S wins on a clash), then each AAR's.
res_args=()
[ -d "$APP_RES" ] && res_args+=(-S "$APP_RES")
packages=()
for d in $(aar_dirs "$AAR_MAIN"); do
  # The old support library (com.android.support, android.arch) is there for its classes only
  # (Glide 3 and ARouter test instanceof against them); its res clash with androidx's.
  case "$(basename "$d")" in com.android.support.*|android.arch.*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # The AAR's code reads its own R class only if R.txt lists something.
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
    [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && packages+=("$p")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | LC_ALL=C sort -u | paste -sd: -)
asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${asset_args[@]}" \
  --custom-package "$APP_PACKAGE" \
  ${extra:+--extra-packages "$extra"} \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "android-res.sh: R.java for $APP_PACKAGE${extra:+:$extra}; resources in $OUT/resources.ap_"
