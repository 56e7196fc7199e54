#!/usr/bin/env bash
# Called by the build (maven-antrun-plugin, generate-sources).
#  1. unpacks every AAR that maven-dependency-plugin copied to AARS_DIR / TEST_AARS_DIR, and puts
#     its classes.jar (+ libs/*.jar) into CLASSES_DIR / TEST_CLASSES_DIR, so that kotlinc, javac and
#     surefire see them;
#  2. compiles the app's res/ with every main AAR's res/ with aapt, giving the app's R.java and R.txt
#     (GEN_DIR) and the resource APK (APK_OUT) that Robolectric loads; then writes each library's
#     R.java (its R.txt symbols, final ids);
#  3. writes com/android/tools/test_config.properties (TEST_CONFIG_DIR) pointing Robolectric at them;
#  4. copies the app sources that SOURCES lists (paths under SRC_DIR, one a line) to APP_SRC, the
#     folder that kotlinc and javac compile: the parts of src/main/java that are in the build so far.
set -euo pipefail

rm -rf "$APP_SRC" && mkdir -p "$APP_SRC"
grep -v '^\s*\(#\|$\)' "$SOURCES" | while read -r p; do
  (cd "$SRC_DIR" && cp -r -p --parents "$p" "$APP_SRC/")  # -p: unchanged files keep their times (incremental Kotlin)
done

unpack() {  # unpack <dir with *.aar> <classes dir>
  local aar dir j
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      # exit code 11 = nothing to extract (e.g. the empty classes.jar of an umbrella AAR like support-v4)
      [ -f "$j" ] && { unzip -q -o "$j" -d "$2" || [ $? -eq 11 ]; }
    done
  done
  return 0
}
mkdir -p "$CLASSES_DIR" "$TEST_CLASSES_DIR"
unpack "$AARS_DIR" "$CLASSES_DIR"
unpack "$TEST_AARS_DIR" "$TEST_CLASSES_DIR"

res_args=(-S "$RES_DIR")          # first -S wins on duplicates: the app overrides its libraries
libs=()                           # "package<TAB>R.txt" of every library with resources
for dir in "$AARS_DIR"/*/; do
  case "$(basename "$dir")" in core-1.*|flexbox-*) continue ;; esac  # CLASSES_ONLY: AndroidX builds
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ] && [ -s "$dir/R.txt" ]; then
    p=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && [ "$p" != "$APP_PACKAGE" ] && libs+=("$p	$dir/R.txt")
  fi
done

rm -rf "$GEN_DIR"
mkdir -p "$GEN_DIR" "$(dirname "$APK_OUT")" "$TEST_CONFIG_DIR"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$ANDROID_JAR" -A "$(dirname "$RES_DIR")/assets" \
  "${res_args[@]}" \
  --custom-package "$APP_PACKAGE" --output-text-symbols "$GEN_DIR" \
  -J "$GEN_DIR" -F "$APK_OUT"

# R class of each library: its own symbols (its R.txt) with the final ids (the app's R.txt), as AGP does.
# (aapt --extra-packages would write every symbol into every library's R: 20+ copies of a 17k-line file.)
for lib in "${libs[@]}"; do
  pkg=${lib%%	*}; rtxt=${lib#*	}
  out="$GEN_DIR/${pkg//.//}/R.java"; mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { want[$2 " " $3] = 1; next }            # library R.txt: "int[] styleable Foo { .. }", "int attr bar 0x.."
    ($2 " " $3) in want {
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      if (!($2 in body)) order[n++] = $2
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (i = 0; i < n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
      print "}"
    }' "$rtxt" "$GEN_DIR/R.txt" > "$out"
done

cat > "$TEST_CONFIG_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK_OUT
android_custom_package=$APP_PACKAGE
PROPS
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R for $APP_PACKAGE and ${#libs[@]} libraries"
