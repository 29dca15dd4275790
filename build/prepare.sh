#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml, exec-maven-plugin), from the project's root.
# 1. Links the sources that compile into target/app-src (all of src/main/java but the pom's list).
# 2. Unpacks the classes of each AAR dependency (main ones into target/classes, test-only ones into
#    target/test-classes) and mends the forms of their resources that Debian's aapt rejects.
# 3. Runs aapt once over the app's and the AARs' resources: R, resources.ap_ and R.txt.
# 4. Writes each library's R (its own names, the app's values) and co.valmera.fec.R.
# 5. Writes Robolectric's test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }

# 1. sources
rm -rf "$T/app-src"; mkdir -p "$T/app-src"
excluded=$(printf '%s\n' "${NOT_COMPILED:-}" | sed 's/^[[:space:]]*//; s/[[:space:]]*$//' | grep . || true)
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | sort |
  grep -vxF -f <(printf '%s\n' "$excluded" ; echo '///none') |
  while IFS= read -r f; do
    mkdir -p "$T/app-src/$(dirname "$f")"
    ln -sf "$PWD/src/main/java/$f" "$T/app-src/$f"
  done

# 2. AARs
rm -rf "$T/aar/res" "$T/aar/R"; mkdir -p "$T/aar/res" "$T/aar/R" "$T/classes" "$T/test-classes"
unpack() { # aar, classes dir
  local aar=$1 out=$2 name work
  name=$(basename "$aar" .aar); work="$T/aar/x/$name"
  rm -rf "$work"; mkdir -p "$work"; (cd "$work" && unzip -qo "$OLDPWD/$aar")
  for j in "$work"/classes.jar "$work"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && unzip -qo "$OLDPWD/$j" -x 'META-INF/*' >/dev/null
      unzip -qo "$OLDPWD/$j" 'META-INF/*.kotlin_module' >/dev/null 2>&1 || true); fi  # Kotlin finds the -ktx top-level functions
  done
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    local res="$T/aar/res/$name"; cp -r "$work/res" "$res"
    find "$res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//'
    if [ -f "$work/R.txt" ]; then
      mkdir -p "$res/values"
      local declared; declared=$(cat "$res"/values*/*.xml 2>/dev/null | grep -oE '<item [^>]*type="id"[^>]*>' | sed -E 's/.*name="([^"]*)".*/\1/' | sort -u || true)
      { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
        awk '$2=="id"{print $3}' "$work/R.txt" | sort -u | { grep -vxF -f <(printf '%s\n' "$declared" ///none) || true; } |
          sed 's|.*|  <item type="id" name="&"/>|'
        echo '</resources>'; } > "$res/values/zz_aar_ids.xml.tmp"
      mv "$res/values/zz_aar_ids.xml.tmp" "$res/values/zz_aar_ids.xml"
    fi
  fi
  if [ -f "$work/R.txt" ] && [ -s "$work/R.txt" ]; then
    local pkg; pkg=$(grep -oE 'package="[^"]+"' "$work/AndroidManifest.xml" | head -1 | sed 's/package="//; s/"$//')
    if [ -n "$pkg" ]; then cp "$work/R.txt" "$T/aar/R/$pkg.txt"; fi
  fi
  return 0
}
for aar in "$T"/aar/main/*.aar; do if [ -e "$aar" ]; then unpack "$aar" "$T/classes"; fi; done
for aar in "$T"/aar/all/*.aar; do
  if [ -e "$aar" ] && [ ! -e "$T/aar/main/$(basename "$aar")" ]; then unpack "$aar" "$T/test-classes"; fi
done

# 3. aapt
GEN="$T/generated-sources/r"; rm -rf "$GEN"; mkdir -p "$GEN" "$T/aapt"
resargs=(-S src/main/res)
for r in "$T"/aar/res/*; do [ -d "$r" ] && resargs+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${resargs[@]}" \
  -J "$GEN" -F "$T/resources.ap_" --output-text-symbols "$T/aapt" --custom-package co.valmera.app

# 4. library Rs and co.valmera.fec.R: the names of each R.txt, the values of the app's R.txt
write_r() { # package, names file (R.txt format)
  local pkg=$1 names=$2 dir="$GEN/${1//.//}"
  mkdir -p "$dir"
  awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; typ[key] = $1; next }
    { key = $2 " " $3; if (key in val && !(key in seen)) { seen[key] = 1; types[$2] = 1; line[$2] = line[$2] "        public static " (typ[key] == "int[]" ? "final int[] " : "final int ") $3 " = " val[key] ";\n" } }
    END {
      print "package " pkg ";\n\n/** Written by build/prepare.sh from the app resources. */\npublic final class R {"
      for (t in types) { print "    public static final class " t " {"; printf "%s", line[t]; print "    }" }
      print "}"
    }' "$T/aapt/R.txt" "$names" > "$dir/R.java"
}
for f in "$T"/aar/R/*.txt; do if [ -e "$f" ]; then write_r "$(basename "$f" .txt)" "$f"; fi; done
write_r co.valmera.fec "$T/aapt/R.txt"

# 5. Robolectric
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=co.valmera.app
PROPS
