#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and
# compiles the app's resources with theirs into R classes and target/resources.ap_.
# Usage: sh aapt.sh <framework-res.apk>
set -e
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res="" pkgs=""
for aar in $t/aar/*/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        $t/aar/test/*) dest=$t/test-classes ;;
        *) dest=$t/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # support-compat holds androidx.core's resources under its old package name: R only
    case "$pkg" in
        android.support.*) ;;
        *) [ -d "$dir/res" ] && res="$res -S $dir/res" ;;
    esac
    # androidx.cardview's R is the app's own file, kept with its numbers (public.xml)
    if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.cardview ]; then
        pkgs="$pkgs${pkgs:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I "$1" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$pkgs"
