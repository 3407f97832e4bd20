#!/usr/bin/env bash
# Packages src/main/res and src/main/assets with Debian's aapt into target/intafeen.apk, which
# Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
# The committed R.java stays the R class: a copy of res gets values/public.xml, which pins every
# defined resource to its id in R.java, and values/ids.xml, which declares every R.id (and the one
# id that R.java files under the type building_list).
set -euo pipefail
cd "$(dirname "$0")/.."
r_java=src/main/java/com/telrono/intafeen/R.java
res=target/res
rm -rf "$res" && mkdir -p target && cp -r src/main/res "$res"

# "type name" of each resource that a values file defines
values_defined=$(cat "$res"/values*/*.xml 2>/dev/null \
	| grep -oE '<(string|color|bool|integer|dimen|style|string-array|integer-array|array|item type="[a-z_]+") name="[^"]+"' \
	| sed -E 's/<(string-array|integer-array|array) /<array /; s/<item type="([a-z_]+)"/<\1/; s/^<([a-z_]+) name="([^"]+)"/\1 \2/' \
	| sort -u)

{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	awk '/public static final class/ { type = $5 }
		/public static final int/ { split($5, kv, /[=;]/); print type, kv[1], kv[2] }' "$r_java" \
	| while read -r type name id; do
		if [ "$type" = id ] || [ "$type" = building_list ] || grep -qxF "$type $name" <<<"$values_defined" \
			|| compgen -G "$res/$type*/$name.*" > /dev/null; then
			echo "	<public type=\"$type\" name=\"$name\" id=\"$id\"/>"
		fi
	done
	echo '</resources>'
} > "$res/values/public.xml"

{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	awk '/public static final class/ { type = $5 }
		/public static final int/ && type == "id" { split($5, kv, /=/); print "	<item type=\"id\" name=\"" kv[1] "\"/>" }
		/public static final int/ && type == "building_list" { split($5, kv, /=/); print "	<item type=\"building_list\" name=\"" kv[1] "\" format=\"string\"></item>" }' "$r_java"
	echo '</resources>'
} > "$res/values/ids.xml"

aapt package -f -M src/main/AndroidManifest.xml -S "$res" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F target/intafeen.apk
