#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the Android libraries
# (AARs and the pull-to-refresh apklib) that Maven copied to target/, puts
# their classes on the class path, and runs aapt once to make R and the
# resource apk (target/resources.ap_) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
X=$T/android-libs
rm -rf "$X" "$T/generated-sources/r" "$T/generated-sources/pulltorefresh"
mkdir -p "$X" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/generated-sources/pulltorefresh"
res_args=() pkgs=()
unjar() { unzip -qo "$1" -d "$2" -x 'META-INF/*' || [[ $? -eq 11 ]]; } # 11: an empty jar
unpack() { # $1 archive, $2 where its classes go
  local name d pkg
  name=$(basename "$1"); d=$X/${name%.*}
  mkdir -p "$d"; unzip -qo "$1" -d "$d"
  if [[ -f $d/classes.jar ]]; then unjar "$d/classes.jar" "$2"; fi
  for j in "$d"/libs/*.jar; do if [[ -f $j ]]; then unjar "$j" "$2"; fi; done
  if [[ -d $d/src ]]; then cp -r "$d"/src/. "$T/generated-sources/pulltorefresh/"; fi
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    res_args+=(-S "$d/res"); pkgs+=("$pkg")
  fi
  return 0
}
for f in "$T"/aar/*; do unpack "$f" "$T/classes"; done
if [[ -d $T/aar-test ]]; then for f in "$T"/aar-test/*.aar; do [[ -f $f ]] && unpack "$f" "$T/test-classes"; done; fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" $([[ -d src/main/assets ]] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
# Pull-to-refresh 2.1.1, the version served, only shows the header on setRefreshing(); the app
# loads its lists from the refresh listener that setRefreshing() starts (as later versions of the
# library call it), so the listener is called there too.
perl -0pi -e 's/(\t\t\t\tonRefreshing\(params\[0\]\);)/$1\n\t\t\t\tif (mState == State.MANUAL_REFRESHING) {\n\t\t\t\t\tif (null != mOnRefreshListener) {\n\t\t\t\t\t\tmOnRefreshListener.onRefresh(this);\n\t\t\t\t\t} else if (null != mOnRefreshListener2) {\n\t\t\t\t\t\tif (mCurrentMode == Mode.PULL_FROM_END) {\n\t\t\t\t\t\t\tmOnRefreshListener2.onPullUpToRefresh(this);\n\t\t\t\t\t\t} else {\n\t\t\t\t\t\t\tmOnRefreshListener2.onPullDownToRefresh(this);\n\t\t\t\t\t\t}\n\t\t\t\t\t}\n\t\t\t\t}/' \
  "$T/generated-sources/pulltorefresh/com/handmark/pulltorefresh/library/PullToRefreshBase.java"
grep -q 'if (mState == State.MANUAL_REFRESHING) {' \
  "$T/generated-sources/pulltorefresh/com/handmark/pulltorefresh/library/PullToRefreshBase.java"
# The app keeps its own Manifest class (src/main/java/.../Manifest.java).
rm -f "$T/generated-sources/r/com/garmenia/muniu/doctor/Manifest.java"
