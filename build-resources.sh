#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AndroidX AARs, links their resources with src/main/res
# (keeping the ids that R.java gives) and tells Robolectric where the manifest and resources are.
set -euo pipefail
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
gen=$t/generated-sources/aapt
rm -rf "$t/aapt" "$gen"
mkdir -p "$t/aapt" "$gen" "$t/classes/com/android/tools"

links=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aapt/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$t/aapt/$name.zip"
        links+=(-R "$t/aapt/$name.zip")
    fi
done
aapt2 compile --dir src/main/res -o "$t/aapt/app.zip"

# One line a resource of R.java: "com.app.alarm.clockapp:layout/screen_main = 0x7f0d00b8".
awk '/static final class/ { type = $5 }
     type == "styleable" { next }
     /public static int [A-Za-z0-9_]+ = [0-9]+;/ {
         name = $4; if (type == "style") gsub("_", ".", name)
         printf "com.app.alarm.clockapp:%s/%s = 0x%08x\n", type, name, $6 }' \
    src/main/java/com/app/alarm/clockapp/R.java > "$t/aapt/stable-ids.txt"

aapt2 link -o "$t/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay --stable-ids "$t/aapt/stable-ids.txt" --java "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${links[@]}" -R "$t/aapt/app.zip"
rm "$gen/com/app/alarm/clockapp/R.java"

cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.app.alarm.clockapp
EOF
