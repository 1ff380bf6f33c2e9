#!/usr/bin/env bash
# Android resource + AAR step for a plain Maven build (no Gradle, no AGP).
# Called by exec-maven-plugin in the generate-sources phase, see pom.xml.
#
#   android-res.sh <build-dir> <manifest> <app-res-dir> <app-assets-dir> \
#                  <aars-main.txt> <aars-all.txt> <framework-res.apk> <r-out-dir>
#
# aars-*.txt: ':'-separated .aar paths in Maven class-path order (written by
# maven-dependency-plugin:build-classpath with includeTypes=aar).
#
# What it does:
#  1. unzips every AAR into <build-dir>/android/aar/<artifact-version>/
#  2. patches the AARs' res/ so that aapt 1 (Debian's aapt 10.0.0) accepts
#     what was written for aapt2:
#       <id name="x"/>                      -> <item type="id" name="x"/>
#       <attr format=".." name="android:x"/> -> <attr name="android:x"/>
#       "@id/x" in layouts etc.              -> "@+id/x"
#       android:lStar (API 31)               -> removed
#  3. extracts classes.jar (+ libs/*.jar) of runtime AARs into target/classes
#     and of test-only AARs into target/test-classes, so that kotlinc, kapt,
#     javac and surefire all see them (Maven never puts an .aar on a class path),
#     less the classes that a stand-in replaces (SKIP_CLASSES below)
#  4. runs aapt once over app res + every AAR res (app first = highest priority,
#     --auto-add-overlay), writing R.java for the app package, R.txt with every
#     symbol, and the compiled resource package <build-dir>/android/resources.ap_
#  5. writes R.java for every AAR package with a non-empty R.txt, holding the
#     symbols that AAR's R.txt lists, with the ids aapt assigned in step 4
set -euo pipefail

BUILD_DIR=$1
MANIFEST=$2
APP_RES=$3
APP_ASSETS=$4
AARS_MAIN=$5
AARS_ALL=$6
FRAMEWORK_APK=$7
R_OUT=$8

AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_APK" ] || { echo "android-res.sh: $FRAMEWORK_APK missing (apt-get install android-framework-res)" >&2; exit 1; }

AAR_DIR=$BUILD_DIR/android/aar
CLASSES=$BUILD_DIR/classes
TEST_CLASSES=$BUILD_DIR/test-classes
mkdir -p "$AAR_DIR" "$CLASSES" "$TEST_CLASSES" "$R_OUT"

# name of the unpack dir for an .aar path: <artifactId>-<version>
aar_name() { basename "$1" .aar; }

unpack() { # $1 = aar path
  local d=$AAR_DIR/$(aar_name "$1")
  if [ ! -f "$d/.unpacked" ] || [ "$1" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$1" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
      find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#"@id/#"@+id/#g'
      # android:lStar (API 31, androidx.core >= 1.7) is unknown to Debian's API-29
      # framework-res.apk: drop it (R field ColorStateListItem_android_lStar is then
      # aliased to ColorStateListItem_lStar below). No-op for core <= 1.6.
      find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<attr name="android:lStar"[[:space:]]*/>##g' -e 's#[[:space:]]android:lStar="[^"]*"##g'
    fi
    touch "$d/.unpacked"
  fi
}

# Classes of a served AAR that a stand-in in stubs/java replaces, left out of the class path:
#  qmui-2.0.1: QMUI 1.x's popup.QMUIPopup (DIRECTION_NONE, base of the 1.x QMUIListPopup) is in
#              stubs/java; 2.0.1's own QMUIPopup is reached only by its QMUIPopups, which the app
#              does not use.
declare -A SKIP_CLASSES=(
  [qmui-2.0.1]='com/qmuiteam/qmui/widget/popup/QMUIPopup.class'
)

extract_classes() { # $1 = aar path, $2 = dest dir
  local d=$AAR_DIR/$(aar_name "$1")
  local j skip
  read -r -a skip <<< "${SKIP_CLASSES[$(aar_name "$1")]:-}"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # (unzip warns "excluded filename not matched" for jars without a MANIFEST.MF: hide that)
    out=$(unzip -qq -o "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' "${skip[@]}" 2>&1) \
      || { echo "$out" >&2; echo "android-res.sh: unzip of $j failed" >&2; exit 1; }
  done
}

# build-classpath writes one line, entries separated by ':' (a newline pathSeparator
# gets trimmed away by Maven's XML config)
mapfile -t MAIN < <(tr ':' '\n' < "$AARS_MAIN" | grep -v '^[[:space:]]*$' || true)
mapfile -t ALL  < <(tr ':' '\n' < "$AARS_ALL" | grep -v '^[[:space:]]*$' || true)

declare -A IS_MAIN=()
for a in "${MAIN[@]}"; do IS_MAIN[$a]=1; done

for a in "${ALL[@]}"; do
  unpack "$a"
  if [ -n "${IS_MAIN[$a]:-}" ]; then extract_classes "$a" "$CLASSES"; else extract_classes "$a" "$TEST_CLASSES"; fi
done

RES_ARGS=(-S "$APP_RES")
ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS+=(-A "$APP_ASSETS")
declare -A LIB_RTXT=()   # package -> R.txt file(s) of the runtime AARs whose code uses R
for a in "${MAIN[@]}"; do
  d=$AAR_DIR/$(aar_name "$a")
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && LIB_RTXT[$p]="${LIB_RTXT[$p]:-} $d/R.txt"
  fi
done
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

rm -rf "$R_OUT"; mkdir -p "$R_OUT"
SYMS=$BUILD_DIR/android/symbols; rm -rf "$SYMS"; mkdir -p "$SYMS"
# App R.java (final ids, so @BindView(R.id.x) is a constant) + R.txt of every symbol.
( set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_APK" \
  -J "$R_OUT" \
  --output-text-symbols "$SYMS" \
  -F "$BUILD_DIR/android/resources.ap_" )

# Library R classes: only the symbols each AAR's own R.txt lists, with the ids aapt
# just assigned (what AGP does; aapt --extra-packages would write the full R, ~55k
# lines, into every package and cost ~40 s of kapt+javac).
for pkg in "${!LIB_RTXT[@]}"; do
  [ "$pkg" = "$APP_PKG" ] && continue
  out=$R_OUT/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; $1 = $1; full[key] = $0; next }   # full R.txt
    { key = $2 " " $3
      if (!(key in full) && $2 == "styleable" && $3 ~ /_android_/) {   # dropped android: attr
        alt = $3; sub(/_android_/, "_", alt)                            # -> same-named app attr
        if (("styleable " alt) in full) { split(full["styleable " alt], q, " "); full[key] = "int styleable " $3 " " q[4] }
      }
      if (!(key in full) || seen[key]++) next
      n = split(full[key], f, " "); type = f[2]; name = f[3]
      val = full[key]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
      if (f[1] == "int[]") { gsub(/[{}]/, "", val); decl = "public static final int[] " name " = { " val " };" }
      else decl = "public static final int " name " = " val ";"
      if (!(type in body)) order[++nt] = type
      body[type] = body[type] "    " decl "\n" }
    END {
      print "/* generated by tools/android-res.sh from R.txt */"
      print "package " pkg ";"
      print "public final class R {"
      print "  private R() {}"
      for (i = 1; i <= nt; i++) {
        t = order[i]
        print "  public static final class " t " {"
        print "    private " t "() {}"
        printf "%s", body[t]
        print "  }"
      }
      print "}" }' "$SYMS/R.txt" ${LIB_RTXT[$pkg]} > "$out"
done
echo "android-res.sh: R.java for $APP_PKG + ${#LIB_RTXT[@]} library packages, $(wc -l < "$SYMS/R.txt") symbols"
